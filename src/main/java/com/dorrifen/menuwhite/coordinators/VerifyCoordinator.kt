/*
 * Extends BaseCoordinator with an email code step for the new email and logout.
 */
package com.dorrifen.menuwhite.coordinators

interface VerifyCoordinator : BaseCoordinator {

    fun goToVerifyEmailEnterCode(newUserEmail: String)

    fun onLogout()
}
