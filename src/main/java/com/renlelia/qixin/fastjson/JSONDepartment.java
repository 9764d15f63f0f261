package com.renlelia.qixin.fastjson;

import java.util.List;

/**
 * One record of the "departments" array of the organisation file, read by fastjson through the
 * setters: id, name, version and the member jids in order.
 */
public class JSONDepartment {

    private String id;
    private String name;
    private String version;
    private List<String> members;

    public JSONDepartment() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public List<String> getMembers() {
        return members;
    }

    public void setMembers(List<String> members) {
        this.members = members;
    }
}
