package com.creadigol.model;

/** A stop of one direction of a route, with the distance of a bus now at it, if any. */
public class StopModel {
    private String id, code, name, presentableDistance;

    public void setId(String id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPresentableDistance() {
        return presentableDistance;
    }

    public void setPresentableDistance(String presentableDistance) {
        this.presentableDistance = presentableDistance;
    }
}
