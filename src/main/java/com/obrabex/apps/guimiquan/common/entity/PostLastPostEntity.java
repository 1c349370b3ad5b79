/*
 * Serializable holder of a poster string and a post time string, fixed at construction; the no-arg
 * constructor uses empty strings, so the getters do not return null.
 */
package com.obrabex.apps.guimiquan.common.entity;

import java.io.Serializable;

public class PostLastPostEntity implements Serializable {

    private String poster;
    private String posttime;
    
    public PostLastPostEntity() {
        poster = "";
        posttime = "";
    }
    
    public PostLastPostEntity(String poster, String posttime) {
        this.poster = poster;
        this.posttime = posttime;
    }
    
    public String getPoster() {
        return poster;
    }

    public String getPosttime() {
        return posttime;
    }
}
