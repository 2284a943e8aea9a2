/*
 * Holds one planning entry as deserialized by Gson, with twelve public fields mapped from the JSON
 * keys named in their @SerializedName annotations, including the nested Urls and Campus types. The
 * getters never return null: a missing string reads as empty and a missing list, Urls or Campus as
 * a new empty object. All setters but setColor return this so calls chain, and clone rebuilds an
 * entry through those getters and setters. equals and hashCode cover all twelve fields.
 */
package com.melvonor.melvonor.endpoint.planning.adapter;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;

/**
 * The wrapper of the Planning API fields.
 */
public class PlanningResponse implements Serializable {
    @Expose
    @SerializedName(value="uid")
    public String uid;

    @Expose
    @SerializedName(value="summary")
    public String summary;

    @Expose
    @SerializedName(value="description")
    public String description;

    /**
     * Start and end are kept as the raw strings from the JSON; nothing in this class parses them.
     */
    @Expose
    @SerializedName(value="dtstart")
    public String dtstart;

    @Expose
    @SerializedName(value="dtend")
    public String dtend;

    @Expose
    @SerializedName(value="timezone")
    public String timezone;

    @Expose
    @SerializedName(value="url")
    public String url;

    @Expose
    @SerializedName(value="locations")
    public ArrayList<String> locations;

    @Expose
    @SerializedName(value="campus")
    public Campus campus;

    @Expose
    @SerializedName(value="teachers")
    public ArrayList<String> teachers;

    @Expose
    @SerializedName(value="urls")
    public Urls urls;

    @Expose
    @SerializedName(value="color")
    public String color;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PlanningResponse)) return false;
        PlanningResponse that = (PlanningResponse) o;
        // Compares the raw fields, so a null field and an empty one count as different; campus and
        // urls go through their own equals.
        return Objects.equals(uid, that.uid) && Objects.equals(summary, that.summary) && Objects.equals(description, that.description) && Objects.equals(dtstart, that.dtstart) && Objects.equals(dtend, that.dtend) && Objects.equals(timezone, that.timezone) && Objects.equals(url, that.url) && Objects.equals(locations, that.locations) && Objects.equals(campus, that.campus) && Objects.equals(teachers, that.teachers) && Objects.equals(urls, that.urls) && Objects.equals(color, that.color);
    }

    @Override
    public int hashCode() {
        return Objects.hash(uid, summary, description, dtstart, dtend, timezone, url, locations, campus, teachers, urls, color);
    }

    /**
     * A null field is not filled in; each call returns a new Campus, so edits made to it are not
     * kept.
     */
    public Campus getCampus() {
        if (campus == null) {
            return new Campus();
        }
        return campus;
    }

    public String getColor() {
        if (color == null) {
            return "";
        }
        return color;
    }

    public String getDescription() {
        if (description == null) {
            return "";
        }
        return description;
    }

    public String getDtend() {
        if (dtend == null) {
            return "";
        }
        return dtend;
    }

    public String getDtstart() {
        if (dtstart == null) {
            return "";
        }
        return dtstart;
    }

    /**
     * Likewise, when the list is null each call returns a new one, and additions to it are not
     * stored.
     */
    public ArrayList<String> getLocations() {
        if (locations == null) {
            return new ArrayList<>();
        }
        return locations;
    }

    public String getSummary() {
        if (summary == null) {
            return "";
        }
        return summary;
    }

    public ArrayList<String> getTeachers() {
        if (teachers == null) {
            return new ArrayList<>();
        }
        return teachers;
    }

    public String getTimezone() {
        if (timezone == null) {
            return "";
        }
        return timezone;
    }

    public String getUid() {
        if (uid == null) {
            return "";
        }
        return uid;
    }

    public String getUrl() {
        if (url == null) {
            return "";
        }
        return url;
    }

    public Urls getUrls() {
        if (urls == null) {
            return new Urls();
        }
        return urls;
    }

    public PlanningResponse setCampus(Campus campus) {
        this.campus = campus;
        return this;
    }

    /**
     * Unlike the other setters this one returns nothing, so it cannot be chained.
     */
    public void setColor(String color) {
        this.color = color;
    }

    public PlanningResponse setDescription(String description) {
        this.description = description;
        return this;
    }

    public PlanningResponse setDtend(String dtend) {
        this.dtend = dtend;
        return this;
    }

    public PlanningResponse setDtstart(String dtstart) {
        this.dtstart = dtstart;
        return this;
    }

    public PlanningResponse setLocations(ArrayList<String> locations) {
        this.locations = locations;
        return this;
    }

    public PlanningResponse setSummary(String summary) {
        this.summary = summary;
        return this;
    }

    public PlanningResponse setTeachers(ArrayList<String> teachers) {
        this.teachers = teachers;
        return this;
    }

    public PlanningResponse setTimezone(String timezone) {
        this.timezone = timezone;
        return this;
    }

    public PlanningResponse setUid(String uid) {
        this.uid = uid;
        return this;
    }

    public PlanningResponse setUrl(String url) {
        this.url = url;
        return this;
    }

    public PlanningResponse setUrls(Urls urls) {
        this.urls = urls;
        return this;
    }

    @Override
    public String toString() {
        return "PlanningResponse{" +
                "uid='" + uid + '\'' +
                ", summary='" + summary + '\'' +
                ", description='" + description + '\'' +
                ", dtstart='" + dtstart + '\'' +
                ", dtend='" + dtend + '\'' +
                ", timezone='" + timezone + '\'' +
                ", url='" + url + '\'' +
                ", locations='" + locations + '\'' +
                ", campus='" + campus + '\'' +
                ", teachers='" + teachers + '\'' +
                ", urls='" + urls + '\'' +
                ", color='" + color + '\'' +
                '}';
    }

    /**
     * Clones the current planning response into a new independent entity.
     *
     * @return The cloned valid object.
     */
    @Override
    public PlanningResponse clone() {
        // The copy holds the getter defaults wherever this entry has nulls.
        PlanningResponse r = new PlanningResponse();

        r.setUid(this.getUid());
        r.setSummary(this.getSummary());
        r.setDescription(this.getDescription());
        r.setDtstart(this.getDtstart());
        r.setDtend(this.getDtend());
        r.setTimezone(this.getTimezone());
        r.setUrl(this.getUrl());
        // locations, teachers and campus are passed as the same objects, so the copy shares them
        // when they are set; only urls gets its own copy through Urls.clone.
        r.setLocations(this.getLocations());
        r.setCampus(this.getCampus());
        r.setTeachers(this.getTeachers());
        r.setUrls(this.getUrls().clone());
        r.setColor(this.getColor());

        return r;
    }

    /**
     * Wraps all the possible Planning entries that may contain links to online resources.
     */
     public class Urls implements Serializable {
        /**
         * Inner class, so each Urls is tied to an enclosing PlanningResponse; new Urls() in
         * getUrls and clone uses the current one.
         */
        @Expose
        @SerializedName(value="syllabus")
        public String syllabus;

        @Expose
        @SerializedName(value="website")
        public String website;

        @Expose
        @SerializedName(value="materials")
        public String materials;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // instanceof accepts subclasses, whereas Campus.equals requires the exact class.
            if (!(o instanceof Urls)) return false;
            Urls urls = (Urls) o;
            return Objects.equals(syllabus, urls.syllabus) && Objects.equals(website, urls.website) && Objects.equals(materials, urls.materials);
        }

        public String getMaterials() {
            if (materials == null) {
                return "";
            }
            return materials;
        }

        public String getSyllabus() {
            if (syllabus == null) {
                return "";
            }
            return syllabus;
        }

        public String getWebsite() {
            if (website == null) {
                return "";
            }
            return website;
        }

        @Override
        public int hashCode() {
            return Objects.hash(syllabus, website, materials);
        }

        public Urls setMaterials(String materials) {
            this.materials = materials;
            return this;
        }

        public Urls setSyllabus(String syllabus) {
            this.syllabus = syllabus;
            return this;
        }

        public Urls setWebsite(String website) {
            this.website = website;
            return this;
        }

        @Override
        public String toString() {
            return "Urls{" +
                    "syllabus=" + syllabus +
                    "website=" + website +
                    "materials=" + materials +
                    '}';
        }

        /**
         * Clones the current urls entity into a new independent entity.
         *
         * @return The cloned valid object.
         */
        @Override
        public Urls clone() {
            // Null links become empty strings in the copy.
            Urls u = new Urls();

            u.setSyllabus(this.getSyllabus());
            u.setWebsite(this.getWebsite());
            u.setMaterials(this.getMaterials());

            return u;
        }
    }

     /**
      * Inner class for the entry's campus, compared by getClass, so only exact Campus instances
      * can be equal.
      */
     public class Campus implements Serializable {
        @Expose
        @SerializedName(value="id")
        public String id;

        @Expose
        @SerializedName(value="name")
        public String name;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;

            if (o == null || Campus.class != o.getClass()) return false;

            Campus campus = (Campus) o;

            // getId turns a null id into an empty string, so the ids decide the result, which
            // matches hashCode hashing the id alone.
            if (getId() != null) {
                return getId().equals(campus.getId());
            } else if (campus.getId() == null) {
                return getName() != null ? getName().equals(campus.getName()) : campus.getName() == null;
            }

            return false;
        }

        @Override
        public int hashCode() {
            // A null id hashes as the empty string's hash.
            return getId().hashCode();
        }

        public String getId() {
            if (id == null) {
                return "";
            }
            return id;
        }

        public String getName() {
            if (name == null) {
                return "";
            }
            return name;
        }

        public Campus setId(String id) {
            this.id = id;
            return this;
        }

        public Campus setName(String name) {
            this.name = name;
            return this;
        }

        @Override
        public String toString() {
            return "Campus{" +
                    "id='" + id + '\'' +
                    ", name='" + name + '\'' +
                    '}';
        }

        @Override
        public Campus clone() {
            // A null id or name becomes an empty string in the copy.
            Campus c = new Campus();
            c.setId(this.getId());
            c.setName(this.getName());
            return c;
        }
    }
}
