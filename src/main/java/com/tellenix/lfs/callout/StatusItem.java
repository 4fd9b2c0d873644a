/*
 * JSON bean pairing an integer status code with a detail text; a code can be given raw or as a
 * SharedConstants.PropStatusCode, which is stored as its id.
 */
package com.tellenix.lfs.callout;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.tellenix.lm.SharedConstants;

public class StatusItem {
    private int code;
    private String detail;

    public StatusItem() {}
    public StatusItem(int code, String detail){
        setCode(code);
        setDetail(detail);
    }
    public StatusItem(SharedConstants.PropStatusCode code, String detail){
        setStatus(code);
        setDetail(detail);
    }

    public int getCode(){
        return code;
    }
    public void setCode(int code){
        this.code = code;
    }
    /**
     * Ignored by Jackson so only the int code is bound; passing null here throws
     * NullPointerException.
     */
    @JsonIgnore
    public void setStatus(SharedConstants.PropStatusCode code){
        this.code = code.getId();
    }
    public String getDetail(){
        return detail;
    }
    public void setDetail(String detail){
        this.detail = detail;
    }
}
