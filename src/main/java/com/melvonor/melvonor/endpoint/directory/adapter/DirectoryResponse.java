/*
 * Holds one person from the directory and is read from JSON by Gson through the @SerializedName
 * keys. The nested EmailResponse and PhoneResponse types hold label/value pairs for the person's
 * addresses and numbers. Getters turn null strings into "" and null lists into new empty lists, so
 * view code can call methods such as isEmpty without null checks. Setters and the constructor
 * store values as given. Because the type is Serializable, DirectoryViewHolder can pass a whole
 * entry as the "DATA" intent extra.
 */
package com.melvonor.melvonor.endpoint.directory.adapter;

import android.content.Context;

import com.melvonor.appschov2.essec.R;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;

public class DirectoryResponse implements Serializable {

    private static final String TAG = DirectoryResponse.class.getSimpleName();

    @SerializedName(value = "uid")
    @Expose public String uid;

    @SerializedName(value = "id")
    @Expose public String id;

    @SerializedName(value = "picture")
    @Expose public String picture;

    @SerializedName(value = "name")
    @Expose public String name;

    @SerializedName(value = "company")
    @Expose public String company;

    @SerializedName(value = "type")
    @Expose public String type;

    @SerializedName(value = "title")
    @Expose public String title;

    @SerializedName(value = "department")
    @Expose public String department;

    @SerializedName(value = "email")
    @Expose public ArrayList<EmailResponse> email;

    @SerializedName(value = "phone")
    @Expose public ArrayList<PhoneResponse> phone;

    /**
     * The JSON key "location" fills the field named address.
     */
    @SerializedName(value = "location")
    @Expose public String address;

    /**
     * One email entry made of a display label and the address itself.
     */
    public static class EmailResponse implements Serializable {

        @SerializedName(value = "label")
        @Expose public String label;

        @SerializedName(value = "value")
        @Expose public String value;

        public EmailResponse(String label, String value) {
            this.label = label;
            this.value = value;
        }

        /**
         * The exact class test means a PhoneResponse holding the same label and value is never
         * equal to this object. Objects.equals also makes two null fields count as equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }

            if (o == null || EmailResponse.class != o.getClass()) {
                return false;
            }

            EmailResponse that = (EmailResponse) o;

            return Objects.equals(this.label, that.label)
                    && Objects.equals(this.value, that.value);
        }

        /**
         * Maps the label "main" to the localized string resource, returns any other label
         * unchanged (for example "work" stays "work"), and returns "" when the label is null.
         */
        public String getLabel(Context context) {
            if(label != null) {
                return "main".equals(label) ? context.getString(R.string.label_directory_main) : label;
            }

            return "";
        }

        public String getValue() {
            return value == null ? "" : value;
        }

        public void setLabel(String label) { this.label = label; }

        public void setValue(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return "EmailResponse{" +
                    "label=" + label +
                    "value=" + value +
                    "}";
        }
    }

    /**
     * Has the same shape and label rules as EmailResponse, but as a separate class it never equals
     * an email entry.
     */
    public static class PhoneResponse implements Serializable {

        @SerializedName(value = "label")
        @Expose public String label;

        @SerializedName(value = "value")
        @Expose public String value;

        public PhoneResponse(String label, String value) {
            this.label = label;
            this.value = value;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }

            if (o == null || PhoneResponse.class != o.getClass()) {
                return false;
            }

            PhoneResponse that = (PhoneResponse) o;

            return Objects.equals(this.label, that.label)
                    && Objects.equals(this.value, that.value);
        }

        /**
         * Follows the same rules as EmailResponse.getLabel: "main" becomes the localized text, a
         * null label becomes "", and anything else passes through.
         */
        public String getLabel(Context context) {
            if(label != null) {
                return "main".equals(label) ? context.getString(R.string.label_directory_main) : label;
            }

            return "";
        }

        public String getValue() {
            return value == null ? "" : value;
        }

        public void setLabel(String label) { this.label = label; }

        public void setValue(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return "PhoneResponse{" +
                    "label=" + label +
                    "value=" + value +
                    "}";
        }
    }

    /**
     * Assigns every argument directly, so the email and phone lists are shared with the caller,
     * not copied.
     */
    public DirectoryResponse(String uid, String id, String picture, String name, String company, String type, String title, String department, ArrayList<EmailResponse> email, ArrayList<PhoneResponse> phone, String address) {
        this.uid = uid;
        this.id = id;
        this.picture = picture;
        this.name = name;
        this.company = company;
        this.type = type;
        this.title = title;
        this.department = department;
        this.email = email;
        this.phone = phone;
        this.address = address;
    }

    /**
     * Compares all eleven fields. The email and phone lists are compared element by element in
     * order, using the nested equals methods.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || DirectoryResponse.class != o.getClass()) {
            return false;
        }

        DirectoryResponse that = (DirectoryResponse) o;

        return Objects.equals(this.uid, that.uid)
                && Objects.equals(this.id, that.id)
                && Objects.equals(this.picture, that.picture)
                && Objects.equals(this.name, that.name)
                && Objects.equals(this.company, that.company)
                && Objects.equals(this.type, that.type)
                && Objects.equals(this.title, that.title)
                && Objects.equals(this.department, that.department)
                && Objects.equals(this.email, that.email)
                && Objects.equals(this.phone, that.phone)
                && Objects.equals(this.address, that.address);
    }

    public String getAddress() {
        return address == null ? "" : address;
    }

    public String getCompany() {
        return company == null ? "" : company;
    }

    public String getDepartment() {
        return department == null ? "" : department;
    }

    /**
     * A null list yields a new empty list on each call, so adding to that result does not change
     * this object.
     */
    public ArrayList<EmailResponse> getEmail() {
        return email == null ? new ArrayList<>() : email;
    }

    public String getId() {
        return id == null ? "" : id;
    }

    public String getName() {
        return name == null ? "" : name;
    }

    /**
     * Same as getEmail: a null list yields a fresh empty list that is not stored.
     */
    public ArrayList<PhoneResponse> getPhone() {
        return phone == null ? new ArrayList<>() : phone;
    }

    public String getPicture() {
        return picture == null ? "" : picture;
    }

    public String getTitle() {
        return title == null ? "" : title;
    }

    public String getType() {
        return type == null ? "" : type;
    }

    public String getUid() {
        return uid == null ? "" : uid;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public void setEmail(ArrayList<EmailResponse> email) {
        this.email = email;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(ArrayList<PhoneResponse> phone) {
        this.phone = phone;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUid(String uid) { this.uid = uid; }

    @Override
    public String toString() {
        return "DirectoryResponse{" +
                "uid=" + uid +
                "id=" + id +
                "picture=" + picture +
                "name=" + name +
                "company=" + company +
                "type=" + type +
                "title=" + title +
                "department=" + department +
                "email=" + email +
                "phone=" + phone +
                "address=" + address +
                "}";
    }
    
    /**
     * Copies through the source's getters, so nulls in the source arrive here as "" or empty
     * lists. The uid is left as it was. The email and phone lists become shared with the source
     * object.
     */
    public void updateData(DirectoryResponse directoryResponse) {
        this.id = directoryResponse.getId();
        this.picture = directoryResponse.getPicture();
        this.name = directoryResponse.getName();
        this.company = directoryResponse.getCompany();
        this.type = directoryResponse.getType();
        this.title = directoryResponse.getTitle();
        this.department = directoryResponse.getDepartment();
        this.email = directoryResponse.getEmail();
        this.phone = directoryResponse.getPhone();
        this.address = directoryResponse.getAddress();
    }
}
