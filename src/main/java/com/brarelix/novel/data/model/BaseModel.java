package com.brarelix.novel.data.model;

/**
 * Response envelope shared by every API model: code 0 means success, otherwise msg says why.
 */
public class BaseModel {
    /**
     * 0 on success; any other value means msg holds the reason.
     */
    public int code;
    public String msg;
}
