/*
 * Mutable holder of one row's checked flag, shared by reference between lists.
 */
package com.torbezo.thawk.addJob

class JobStatusPojo {
    var chec: Boolean = false
}
