/*
 * Maps a STATE element to optional MESSAGE and TYPE children. When TYPE is absent, it stays 0.
 */
package com.talnenix.jallatec.rsi.dto;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "STATE")
public class StateDTO extends DTO {

    @Element(name = "MESSAGE", required = false)
    private String message;

    @Element(name = "TYPE", required = false)
    private int type;

    public StateDTO() {
        super();
    }

    /**
     * Routes the inherited content to message, so DTO's own content field goes unused for this
     * type. Both overrides are final, so subclasses cannot change this.
     */
    @Override
    public final String getContent() {
        return this.message;
    }

    @Override
    public final void setContent(String content) {
        this.message = content;
    }
}
