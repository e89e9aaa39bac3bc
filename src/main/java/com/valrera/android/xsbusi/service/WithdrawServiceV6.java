/*
 * Holds only a static flag marking that the balance has changed.
 */
package com.valrera.android.xsbusi.service;

public class WithdrawServiceV6 {
    //余额变动后置为 true
    public static boolean isExpired;
}
