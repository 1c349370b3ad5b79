/*
 * Declares a class holding only a private static quickModel field initialised to null.
 */
package com.obrabex.apps.guimiquan.login;

public class LoginQuickModel {
    
    private static LoginQuickModel quickModel = null;

}
