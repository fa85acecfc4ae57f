/*
 * Maps the four keys of the profile reply onto fields that only have getters; any key the reply
 * lacks stays null.
 */
package com.galrotix.epicentrk.repository.data;

import com.google.gson.annotations.SerializedName;

public class ResponseUserProfilePojo {
    @SerializedName("PHOTO")
    private String photo;
    @SerializedName("USERNAME")
    private String username;
    @SerializedName("USER_ID")
    private String userId;
    @SerializedName("EMAIL")
    private String email;

    public String getPhoto() {
        return photo;
    }

    public String getUsername() {
        return username;
    }

    public String getUserId() {
        return userId;
    }

    public String getEmail() {
        return email;
    }

    @Override
    public String toString() {
        // Prints every field with its value in single quotes, so a missing value shows as 'null'.
        return "ResponseUserProfilePojo{" +
                "photo='" + photo + '\'' +
                ", username='" + username + '\'' +
                ", userId='" + userId + '\'' +
                ", email='" + email + '\'' +
                '}';
    }
}
