/*
 * Turns the grades JSON, whose years, semesters and modules are keyed objects rather than arrays,
 * into a GradeObject with flat lists. Only the top-level keys state, timestamp and response are
 * read, and others are ignored. Each year key becomes a GradeYear, and the semester level is
 * dropped so the modules of all semesters end up in one list per year. Within a module, every
 * keyed array of subjects is merged into one subject list.
 */
package com.melvonor.melvonor.endpoint.grades.parser;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MapObjectDeserializer implements JsonDeserializer<GradeObject> {

    @Override
    public GradeObject deserialize(JsonElement json,
                                   Type typeOfT,
                                   JsonDeserializationContext context)
            throws JsonParseException {

        GradeObject gradeObject = new GradeObject();
        for (Map.Entry<String, JsonElement> element : json.getAsJsonObject().entrySet()) {

            // A new list is made for each top-level key, but only the response case fills and uses
            // it.
            List<GradeYear> gradeYears = new ArrayList<>();

            switch (element.getKey()) {
                case "state":
                    gradeObject.setState(element.getValue().getAsString());
                    break;
                case "timestamp":
                    gradeObject.setTimestamp(element.getValue().getAsString());
                    break;
                case "response":
                    // The expected shape is response, then year name, then semester, then module
                    // name, then keyed arrays of subject objects. getAsJsonObject and
                    // getAsJsonArray throw when a level has another JSON type.
                    for (Map.Entry<String, JsonElement> year : element.getValue().getAsJsonObject().entrySet()) {
                        GradeYear gradeYear = new GradeYear();
                        gradeYear.setName(year.getKey());
                        List<GradeModules> gradeModules = new ArrayList<>();
                        for (Map.Entry<String, JsonElement> semester : year.getValue().getAsJsonObject().entrySet()) {
                            for (Map.Entry<String, JsonElement> module : semester.getValue().getAsJsonObject().entrySet()) {
                                GradeModules gradeModule = new GradeModules();
                                gradeModule.setNameModule(module.getKey());
                                // The arrays of every entry here go into one subject list.
                                List<GradeSubjects> gradeSubjects = new ArrayList<>();
                                for (Map.Entry<String, JsonElement> subject : module.getValue().getAsJsonObject().entrySet()) {
                                    for (JsonElement subjectOrDate : subject.getValue().getAsJsonArray()) {
                                        // A plain Gson maps each subject object into GradeSubjects
                                        // by field name.
                                        gradeSubjects.add(new Gson().fromJson(subjectOrDate, GradeSubjects.class));
                                    }
                                }
                                gradeModule.setSubjectses(gradeSubjects);
                                gradeModules.add(gradeModule);
                            }
                            // Set again after each semester with the same growing list; a year
                            // with no semesters keeps its default empty list.
                            gradeYear.setModules(gradeModules);
                        }
                        gradeYears.add(gradeYear);
                    }

                    // A lone year with an empty name and no modules counts as no data, so the
                    // response stays unset; for example, "response":{"":{}} leaves getResponse
                    // returning an empty list. Zero years take the else branch and set an empty
                    // list.
                    if (gradeYears.size() == 1) {
                        if (!gradeYears.get(0).equals(new GradeYear())) {
                            gradeObject.setResponse(gradeYears);
                        }
                    } else {
                        gradeObject.setResponse(gradeYears);
                    }
                    break;
            }
        }
        return gradeObject;
    }
}
