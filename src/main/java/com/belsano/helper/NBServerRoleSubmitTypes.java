/*
 * Passed to submitServerAndRole; NB stores the info without reading this value.
 */
package com.belsano.helper;

public enum NBServerRoleSubmitTypes {
    SELECT_SERVER, CREATE_ROLE, ENTER_GAME, ROLE_LEVELUP
}
