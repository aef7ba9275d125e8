/*
 * Builds share text for a finished Workout: a Facebook description, property list, title and
 * caption, a Twitter status line, and an HTML email body and subject. Every method is static and
 * keeps no state; each concatenates Workout getters and picks its wording by the workout type code
 * and by the AppBuild flavor checks. Numeric fields are tested through their raw value getters
 * (getTotalDistanceValue, getCaloriesValue and the like) but printed through the formatted string
 * getters, so a line appears only when its raw value is above zero. Callers must pass a Workout
 * whose type definition and notes are non-null.
 */
package com.elvalio.kit.social;

import com.elvalio.kit.app.AppBuild;
import com.elvalio.kit.workout.Workout;
import com.elvalio.kit.workout.WorkoutTypeDef;

/**
 * No fields, so the methods can be called in any order.
 */
public class WorkoutDescriptions {
    static public String getDescriptionForFacebook(Workout workout) {
        WorkoutTypeDef workoutTypeDef = null;
        String fbDescription = "";

        workoutTypeDef = workout.getWorkoutTypeDef();

        if(workoutTypeDef.isWorkoutTypeDefinitionAnOriginalWorkoutType()) {
            int workoutTypeBit = workoutTypeDef.getWorkoutType();

            // Codes 1 and 1024 share one sentence, and an original code outside the listed ones
            // adds no sentence, leaving only the newline appended below.
            if (workoutTypeBit == 128) { //run
                fbDescription += String.format("I ran for " + workout.getElapsedTime());
            } else if (workoutTypeBit == 256) { //walk
                fbDescription += String.format("I walked for " + workout.getElapsedTime());
            } else if (workoutTypeBit == 512) { //hike
                fbDescription += String.format("I hiked for " + workout.getElapsedTime());
            } else if (workoutTypeBit == 2) { //bike
                fbDescription += String.format("I biked for " + workout.getElapsedTime());
            } else if (workoutTypeBit == 1 || workoutTypeBit == 1024) {
                fbDescription += String.format("I worked out for " + workout.getElapsedTime());
            } else if (workoutTypeBit == 4) { //spinning
                fbDescription += String.format("I did a Spinning workout for " + workout.getElapsedTime());
            }
        } else {
            fbDescription += String.format("I did a %s workout for %s", workoutTypeDef.getDisplayTitle(), workout.getElapsedTime());
        }
        fbDescription += "\n";

        return fbDescription;
    }

    /**
     * Lines are built in the order date, distance, calories, RPM; each ends in a newline except
     * the RPM line, which comes last. The unit flag changes only the label and not the number: if
     * getTotalDistance returns 3.10, the line is "miles: 3.10" with the flag set and "km: 3.10"
     * without it.
     */
    static public String getPropertiesForFacebook(Workout workout, boolean isUnitOfMeasureStandard) {
        WorkoutTypeDef type = null;
        String fbProperties = "";

        type = workout.getWorkoutTypeDef();
        boolean gpsOnly = true;

            fbProperties += "Date: " + workout.getShortDate() + "\n";      //Summary properties
            if(gpsOnly) {
                // A zero or negative raw distance leaves the distance line out entirely.
                if (workout.getTotalDistanceValue() > 0) {
                    fbProperties += (isUnitOfMeasureStandard ? "miles" + ": " + workout.getTotalDistance() : "km" + ": " + workout.getTotalDistance()) + "\n";
                }
            } else {
                if (type.isWorkoutTypeDefinitionRunWalkHike()) {
                    if (workout.getTotalDistanceValue() > 0) {
                        fbProperties += (isUnitOfMeasureStandard ? "miles" + ": " + workout.getTotalDistance() : "km" + ": " + workout.getTotalDistance()) + "\n";
                    }
                    if (workout.getAvgSpeedValue() > 0) {
                        fbProperties += "avg pace" + ": " + workout.getAvgSpeedValue() + "\n";
                    }
                } else if (type.getWorkoutType() == 2) { //bike
                    if (workout.getTotalDistanceValue() > 0) {
                        fbProperties += (isUnitOfMeasureStandard ? "miles" + ": " + workout.getTotalDistance() : "km" + ": " + workout.getTotalDistance()) + "\n";
                    }
                } else if (type.getWorkoutType() == 1 || type.getWorkoutType() == 1024) {

                    if (workout.getTotalDistanceValue() > 0) {
                        fbProperties += (isUnitOfMeasureStandard ? "miles" + ": " + workout.getTotalDistance() : "km" + ": " + workout.getTotalDistance()) + "\n";
                    }
                } else if (type.getWorkoutType() == 4) { //spinning
                    if (workout.getTotalDistanceValue() > 0) {
                        fbProperties += (isUnitOfMeasureStandard ? "miles" + ": " + workout.getTotalDistance() : "km" + ": " + workout.getTotalDistance()) + "\n";
                    }
                }
            }


        // The calories and RPM lines do not depend on the workout type; the RPM line appears only
        // when at least one RPM reading was recorded.
        if (workout.getCaloriesValue() > 0) {
            fbProperties += "Calories" + ": " + workout.getCalories() + "\n";
        }
        if (workout.getNumRpmReadings() > 0) {
            fbProperties += "RPM" + ": " + workout.getAvgRPM();
        }

        return fbProperties;
    }

    /**
     * The result reads "<display title>: <notes title> <time>, <calories> cal, <tag> <share URL>",
     * and the notes title and calories parts are dropped when empty or zero.
     */
    static public String getTextForTwitter(Workout workout) {
        String text = "";

        text += workout.getWorkoutTypeDef().getDisplayTitle() + ": ";

        String notesTitle = workout.getNotes().title;
        if(notesTitle != null && !notesTitle.equals("")) {
            text += workout.getNotes().title + " ";
        }

        String elapsedTime = workout.getElapsedTime();
        // A leading "0" is taken as an empty hours field, and the first two characters are cut, so
        // "0:25:40" becomes "25:40"; such a string must have at least two characters or substring
        // throws.
        if(elapsedTime.startsWith("0")) {
            text += elapsedTime.substring(2,elapsedTime.length()) + ", ";
        } else {
            text += elapsedTime + ", ";
        }

        if(workout.getCaloriesValue() > 0) {
            text += workout.getCalories() + " cal, ";
        }

        // The tag is chosen by build flavor, and its trailing space separates it from the URL
        // appended last.
        if(AppBuild.isISpinBuild()) {
            text += "#spinninghq" + " ";
        } else {
            text += "#elvalio" + " ";
        }

        text += workout.getShareUrl();

        return text;
    }

    /**
     * Returns an HTML fragment that uses <br /> for line breaks and opens with one break. Its
     * sections come in this order: notes title, notes comments, activity sentence and distance,
     * calories, average and max BPM, average RPM, date, a brand link for the build flavor, and an
     * optional View online link.
     */
    static public String getDescriptionForEmail(Workout workout, boolean isUnitOfMeasureStandard, boolean shareOnlineWebLink) {
        WorkoutTypeDef workoutTypeDef = null;

        String description = "<br />";

        workoutTypeDef = workout.getWorkoutTypeDef();

        boolean gpsOnly = true;

        int workoutTypeBit = workoutTypeDef.getWorkoutType();

        //------------------------------------------------------------------------------------------------
        //HEADER
        //------------------------------------------------------------------------------------------------

        String workoutTitle = workout.getNotes().title;
        //NOTES - TITLE
        if(workoutTitle != null && !workoutTitle.equals("")) {
            description += workout.getNotes().title + "<br />";
        }

        String comments = workout.getNotes().comments;
        //NOTES - COMMENTS
        if(comments != null && !comments.equals("")) {
            description += workout.getNotes().comments + "<br /><br />"; //extra new line to separate comment with workout type
        } else {
            // With no comments, a title alone still gets one extra break before the activity
            // sentence, and with neither nothing is added. Traced: title only gives "title<br
            // /><br />", comments only give "comments<br /><br />", both give "title<br
            // />comments<br /><br />".
            if(workoutTitle != null && !workoutTitle.equals("")) {
                description += "<br />"; //extra new line to separate comment with workout type
            }
        }

        if(gpsOnly) {
            // The same sentence choice as the Facebook description, except each line ends in <br
            // />; an original code outside the listed ones again adds no sentence.
            if(workoutTypeDef.isWorkoutTypeDefinitionAnOriginalWorkoutType()) {

                if (workoutTypeBit == 128) { //run
                    description += "I ran for " + workout.getElapsedTime() + "<br />";
                } else if (workoutTypeBit == 256) { //walk
                    description += "I walked for " + workout.getElapsedTime() + "<br />";
                } else if (workoutTypeBit == 512) { //hike
                    description += "I hiked for " + workout.getElapsedTime() + "<br />";
                } else if (workoutTypeBit == 2) { //bike
                    description += "I biked for " + workout.getElapsedTime() + "<br />";
                } else if (workoutTypeBit == 1 || workoutTypeBit == 1024) {
                    description += "I worked out for " + workout.getElapsedTime() + "<br />";
                } else if (workoutTypeBit == 4) { //spinning
                    description += "I did a Spinning workout for " + workout.getElapsedTime() + "<br />";
                }

            } else {
                description += String.format("I did a %s workout for %s<br />", workoutTypeDef.getDisplayTitle(), workout.getElapsedTime());
            }

            if (workout.getTotalDistanceValue() > 0) { //uses primitive value in order to get non-formatted value
                // Here the unit follows the number, as in "3.10 miles<br />", where the Facebook
                // properties put the label first.
                description += workout.getTotalDistance() + " " + (isUnitOfMeasureStandard ? "miles" : "km") + "<br />";
            }
        } else {

            if(workoutTypeBit == 128) { //run
                description += "I ran for " + workout.getElapsedTime() + "<br />";
                if(workout.getTotalDistanceValue() > 0) { //uses primitive value in order to get non-formatted value
                    description += workout.getTotalDistance() + " " + (isUnitOfMeasureStandard ? "miles" : "km") + "<br />";
                }
                if(workout.getAvgSpeedValue() > 0) { //uses primitive value in order to get non-formatted value
                    description += workout.getAvgSpeed() + " avg pace" + "<br />";
                }
            } else if(workoutTypeBit == 256) { //walk
                description += "I walked for " + workout.getElapsedTime() + "<br />";
                if(workout.getTotalDistanceValue() > 0) { //uses primitive value in order to get non-formatted value
                    description += workout.getTotalDistance() + " " + (isUnitOfMeasureStandard ? "miles" : "km") + "<br />";
                }
                if(workout.getAvgSpeedValue() > 0) { //uses primitive value in order to get non-formatted value
                    description += workout.getAvgSpeed() + " avg pace" + "<br />";
                }
            } else if(workoutTypeBit == 512) { //hike
                description += "I hiked for " + workout.getElapsedTime() + "<br />";
                if(workout.getTotalDistanceValue() > 0) { //uses primitive value in order to get non-formatted value
                    description += workout.getTotalDistance() + " " + (isUnitOfMeasureStandard ? "miles" : "km") + "<br />";
                }
                if(workout.getAvgSpeedValue() > 0) { //uses primitive value in order to get non-formatted value
                    description += workout.getAvgSpeed() + " avg pace" + "<br />";
                }
            } else if(workoutTypeBit == 2) { //bike
                description += "I biked for " + workout.getElapsedTime() + "<br />";
                if(workout.getTotalDistanceValue() > 0) { //uses primitive value in order to get non-formatted value
                    description += workout.getTotalDistance() + " " + (isUnitOfMeasureStandard ? "miles" : "km") + "<br />";
                }
            } else if(workoutTypeBit == 1 || workoutTypeBit == 1024) {
                description += "I worked out for " + workout.getElapsedTime() + "<br />";
                if(workout.getTotalDistanceValue() > 0) { //uses primitive value in order to get non-formatted value
                    description += workout.getTotalDistance() + " " + (isUnitOfMeasureStandard ? "miles" : "km") + "<br />";
                }
            } else if(workoutTypeBit == 4) { //spinning
                description += String.format("I did a Spinning workout for %s <br />",workout.getElapsedTime());
                if(workout.getTotalDistanceValue() > 0) { //uses primitive value in order to get non-formatted value
                    description += "I did a Spinning workout for " + workout.getElapsedTime() + "<br />";
                }
            } else {
                description += "I did a " + workoutTypeDef.getDisplayTitle() + " workout for " + workout.getElapsedTime()+ "<br />";
                if(workout.getTotalDistanceValue() > 0) { //uses primitive value in order to get non-formatted value
                    description += workout.getTotalDistance() + " " + (isUnitOfMeasureStandard ? "miles" : "km") + "<br />";
                }
            }
        }
        if (workout.getCaloriesValue() > 0) { //uses primitive value in order to get non-formatted value
            description += workout.getCalories() + " calories burned<br />";
        }
        // Both BPM lines depend on the same read count, so they appear together; each value is
        // rounded to whole beats, so 142.6 becomes 143.
        if(workout.getBpmReadCount() > 0) {
            description += Math.round(workout.getAvgBPM()) + " avg BPM<br />";

        }
        if(workout.getBpmReadCount() > 0) {
            description += Math.round(workout.getMaxBPM()) + " max BPM<br />";

        }
        // Average RPM is rounded the same way and shown only when RPM readings exist.
        if (workout.getNumRpmReadings() > 0) {
            description += Math.round(workout.getAvgRPM()) + " avg RPM<br />";
        }

        //DATE
        description += workout.getShortDate() + "<br />";

        //------------------------------------------------------------------------------------------------
        //FOOTER
        //------------------------------------------------------------------------------------------------

        if (AppBuild.isISpinBuild()) {
            // Exactly one brand link is added, chosen in the same flavor order used throughout:
            // the isISpinBuild check first, then isBeColoradoBuild, then the default. Two breaks
            // follow the link.
            description += String.format("<a href = \"%s\">Spinning Tracker&reg;</a><br /><br />", "http://ride.example");

        } else if(AppBuild.isBeColoradoBuild()) {
            description +=String.format("<a href = \"%s\">Be Colorado. Move.&reg;</a><br /><br />", "http://outdoors.example/?utm_medium=email&utm_campaign=inapp-share&utm_content=becolorado-share&utm_source=email");

        } else {
            description += String.format("<a href = \"%s\">Elvalio&reg;</a><br /><br />", "http://my.example");
        }

        //make sure the 3 things required for shared url are existent
        if (workout.sharePermission && workout.shareId != null && shareOnlineWebLink) {
            // All three flavor branches emit identical View online markup around getShareUrl; this
            // link is the last thing in the body and has no trailing break.
            if (AppBuild.isISpinBuild()) {
                description += String.format("<a href = \"%s\">View online</a>", workout.getShareUrl());

            } else if(AppBuild.isBeColoradoBuild()) {
                description += String.format("<a href = \"%s\">View online</a>", workout.getShareUrl());

            } else {
                description += String.format("<a href = \"%s\">" + "View online" + "</a>", workout.getShareUrl());
            }
        }
        //------------------------------------------------------------------------------------------------

        return description;
    }

    /**
     * With a non-empty notes title, the subject is the flavor's prefix, then " Workout | ", then
     * the title; null and empty titles both fall back to the flavor's fixed Workout Results
     * subject.
     */
    static public String getTitleForEmail(Workout workout) {
        String title;

        String notesTitle = workout.getNotes().title;
        if(notesTitle != null && !notesTitle.equals("")) {
            if (AppBuild.isISpinBuild()) {
                title = String.format("Spinning Workout | %s", notesTitle);

            } else if(AppBuild.isBeColoradoBuild()) {
                title = String.format("BeColorado Workout | %s", notesTitle);

            } else {
                title = String.format("Elvalio Workout | %s", notesTitle);
            }
        } else {
            if(AppBuild.isISpinBuild()) {
                title = "Spinning Workout Results";

            } else if(AppBuild.isBeColoradoBuild()) {
                title = "BeColorado Workout Results";

            } else {
                title = "Elvalio Workout Results";
            }
        }

        return title;
    }

    /**
     * Uses the notes title as is, with no brand prefix; the fallback is the same per-flavor
     * Results string that getTitleForEmail returns.
     */
    static public String getTitleForFacebook(Workout workout) {
        String title;

        String notesTitle = workout.getNotes().title;
        if(notesTitle != null && !notesTitle.equals("")) {
            title = workout.getNotes().title;

        } else {
            if(AppBuild.isISpinBuild()) {
                title = "Spinning Workout Results";

            } else if(AppBuild.isBeColoradoBuild()) {
                title = "BeColorado Workout Results";

            } else {
                title = "Elvalio Workout Results";
            }
        }

        return title;
    }

    /**
     * Takes no workout. Two flavors get fixed site strings, and any other build shows the app name
     * from AppBuild.
     */
    static public String getCaptionForFacebook() {
        String caption;

        if(AppBuild.isISpinBuild()) {
            caption = "ridelog.example";

        } else if(AppBuild.isBeColoradoBuild()) {
            caption = "outdoors.example/move/";

        } else {
            caption = AppBuild.getAppName();
        }

        return caption;
    }
}
