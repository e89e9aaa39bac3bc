package com.valrera.android.xsbusi.module;

/**
 * The frame of every server reply: {"code":0,"msg":"","data":{...}}; code 0 is success.
 */
public class BaseRespBean {
    /**
     * Subclasses add their own data field; parsed as this class, a reply yields only code and msg.
     */
    public int code;
    public String msg;
}
