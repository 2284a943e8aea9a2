/*
 * One year: its name and the modules gathered under it from every semester. The fields start as ""
 * and an empty list, so a freshly built year is the blank value MapObjectDeserializer tests
 * against.
 */
package com.melvonor.melvonor.endpoint.grades.parser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GradeYear implements Serializable {

    String name = "";
    List<GradeModules> modules = new ArrayList<>();

    /**
     * Package-private, so years are created directly only within this package.
     */
    GradeYear() {
    }

    /**
     * Years are equal when their names match and their module lists are equal element by element.
     * GradeModules has no equals of its own, so two same-named years match only with no modules or
     * with the very same module objects.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || GradeYear.class != o.getClass()) return false;

        GradeYear object = (GradeYear) o;

        if (getName() != null ? !getName().equals(object.getName()) : object.getName() != null)
            return false;
        return getModules() != null ? getModules().equals(object.getModules()) : object.getModules() == null;
    }

    public List<GradeModules> getModules() {
        return modules == null ? new ArrayList<>() : modules;
    }

    public String getName() {
        return name == null ? "" : name;
    }

    public void setModules(List<GradeModules> modules) {
        this.modules = modules;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "GradeYear{" +
                "name='" + name + '\'' +
                ", modules=" + modules +
                '}';
    }
}
