/*
 * Result filled by CheckPointForSend.ParseResponce; code starts at -1, so an unfilled result reads
 * as failure.
 */
package com.zalbenex.ezguard_android.data_structions;

public class   CheckPointResponce {

    public boolean iscommunicationError;
    public long delay;
    public long servertime;
    public int code=-1;
    public String description;
    public int httpErrorCode;

}
