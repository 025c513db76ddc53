// Stand-in for the QuickBlox SDK (not served by any registry reachable here): a user of the call server.
package com.quickblox.users.model;

import com.quickblox.core.helper.StringifyArrayList;

import java.io.Serializable;

/**
 * Holds only an id, login, password, full name, email and tags, while the SDK's user also carries
 * fields such as phone, website and custom data.
 */
public class QBUser implements Serializable {

    private Integer id;
    private String login;
    private String password;
    private String fullName;
    private String email;
    private StringifyArrayList<String> tags;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public StringifyArrayList<String> getTags() {
        return tags;
    }

    public void setTags(StringifyArrayList<String> tags) {
        this.tags = tags;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof QBUser && id != null && id.equals(((QBUser) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id;
    }
}
