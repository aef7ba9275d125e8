/*
 * Integer codes for workout types, plus conversions from a code to a display name and between a
 * code and its web locker string. Only a few codes (ALL, CARDIO, BIKE, CORE, SPIN, RUN, WALK,
 * HIKE, OTHER) have display names. The web locker mapping covers the same set minus ALL. Every
 * other input falls back to a default.
 */
package com.elvalio.kit.workout;

public class WorkoutType
{
    /**
     * Codes must stay distinct: the switches below use them as case labels, so a duplicate would
     * not compile.
     */
    public static final int ALL = 0;
    public static final int CARDIO = 1;
    public static final int BIKE = 2;
    public static final int CORE = 3;
    public static final int SPIN = 4;
    
    public static final int POWER = 8;
    
    /**
     * RUN, WALK, HIKE, OTHER and GPX_TCX_IMPORT are the powers of two from 128 to 2048, separate
     * from the small sequential codes.
     */
    public static final int WALK = 256;
    public static final int HIKE = 512;
    public static final int RUN = 128;
    public static final int OTHER = 1024;
    public static final int GPX_TCX_IMPORT = 2048;          // selection for import file
    
    /**
     * Named sports run sequentially from 10, but 55 is not assigned (SQUASH is 54 and SURFING is
     * 56).
     */
    public static final int AEROBICS = 10;
    public static final int BADMINTON = 11;
    public static final int BALLET = 12;
    public static final int BASEBALL = 13;
    public static final int BASKETBALL = 14;
    public static final int CROSSCOUNTRYSKIING = 15;
    public static final int CROSSFIT = 16;
    public static final int CURLING = 17;
    public static final int DANCING = 18;
    public static final int DIVING = 19;
    public static final int DOWNHILLSKIING = 20;
    public static final int ELLIPTICAL = 21;
    public static final int ERGOMETER = 22;
    public static final int FOOTBALL = 23;
    public static final int FRISBEE = 24;
    public static final int GOLFING = 25;
    public static final int GYMNASTICS = 26;
    public static final int HANDBALL = 27;
    public static final int HORSEBACKRIDING = 28;
    public static final int ICEHOCKEY = 29;
    public static final int INLINESKATING = 30;
    public static final int INSANITY = 31;
    public static final int JUMPROPE = 32;
    public static final int KAYAKNG = 33;
    public static final int KITESKIING = 34;
    public static final int KITESURFING = 35;
    public static final int MARTIALARTS = 36;
    public static final int MOTORBIKING = 37;
    public static final int MOUNTAINBIKING = 38;
    public static final int NORDICTRACK = 39;
    public static final int P90X = 40;
    public static final int PADDLEBOARDING = 41;
    public static final int PARAGLIDING = 42;
    public static final int PILATES = 43;
    public static final int ROCKCLIMBING = 44;
    public static final int ROWING = 45;
    public static final int RUGBY = 46;
    public static final int SAILING = 47;
    public static final int SKATEBOARDING = 48;
    public static final int SKATING = 49;
    public static final int SLEDDING = 50;
    public static final int SNOWBOARDING = 51;
    public static final int SNOWSHOEING = 52;
    public static final int SOCCER = 53;
    public static final int SQUASH = 54;
    public static final int SURFING = 56;
    public static final int SWIMMING = 57;
    public static final int TABLETENNIS = 58;
    public static final int TENNIS = 59;
    public static final int TREADMILLRUN = 60;
    public static final int TREADMILLWALK = 61;
    public static final int VOLLEYBALL = 62;
    public static final int WEIGHTLIFTING = 63;
    public static final int WINDSURFING = 64;
    public static final int YOGA = 65;
    public static final int ZUMBA = 66;
    public static final int BOXING = 67;
    public static final int DOGWALKING = 68;
    public static final int  ICESKATING = 69;
    public static final int  SKIING  = 70;
    public static final int BARRE  = 71;
    public static final int  ROMANTICPLAY = 72;
    public static final int FAMILYPLAY = 73;
    public static final int FOCUST25 = 74;
    public static final int HIIT = 75;
    public static final int STRETCH = 76;
    public static final int TRX = 77;
    public static final int CIRCUITTRAIN = 78;
    
    /**
     * These are separate codes from PADDLEBOARDING (41) and MOUNTAINBIKING (38), so a switch on
     * one does not match the other.
     */
    public static final int PADDLEBOARD = 79;
    public static final int KETTLEBELLS = 80;
    public static final int MOUNTAINBIKE = 81;
    public static final int STAIRSTEPPER = 82;
    public static final int STAIRS = 83;
    
    
    /**
     * Shares the value 0 with ALL, so the two cannot be told apart by number.
     */
    public static final int WORKOUT_MODE_BASIC = 0;
    
    
    public enum WorkoutLocation {
        WORKOUT_LOCATION_OUTDOORS,
        WORKOUT_LOCATION_INDOORS;
    }
    
    
    /**
     * Any code without a case keeps "Cardio". For example, POWER (8) and YOGA (65) both return
     * "Cardio". The SPIN name ends with the registered-trademark sign.
     */
    public static String getStringForWorkoutType(int type) {
               
        String theString = "Cardio";
        
        switch (type) {
        
        case ALL:
            theString = "All";
            break;
        case CARDIO:
            theString = "Cardio";
            break;
        case RUN:
            theString = "Run";
            break;
        case BIKE:
            theString = "Bike";
            break;
        case WALK:
            theString = "Walk";
            break;
        case HIKE:
            theString = "Hike";
            break;
        case SPIN:
            theString = "Spin\u00AE";
            break;
        case OTHER:
            theString = "Other";
            break;
        case CORE:
            theString = "Core";
            break;
        }
        return(theString);
    }

    /**
     * The match is exact and case-sensitive, and theString must be non-null. Anything unmatched
     * returns RUN, including "ALL", "run" and "YOGA".
     */
    public static int getWorkoutTypeForWebLockerWorkoutType(String theString)
    {
        int theWorkoutType = RUN;

        if (theString.equals("RUN")) {
            theWorkoutType = RUN;
        }
        else  if (theString.equals("WALK")) {
            theWorkoutType = WALK;
        }
        else  if (theString.equals("HIKE")) {
            theWorkoutType = HIKE;
        }
        else  if (theString.equals("BIKE")) {
            theWorkoutType = BIKE;
        }
        else  if (theString.equals("SPIN")) {
            theWorkoutType = SPIN;
        }
        else  if (theString.equals("CARDIO")) {
            theWorkoutType = CARDIO;
        }
        else  if (theString.equals("OTHER")){
            theWorkoutType = OTHER;
        }
        else  if (theString.equals("CORE")){
            theWorkoutType = CORE;
        }

        return(theWorkoutType);
    }

    /**
     * The reverse of getWorkoutTypeForWebLockerWorkoutType. Codes without a case, such as ALL or
     * YOGA, return "RUN". Only the eight listed types survive a round trip through both methods
     * unchanged.
     */
    public static String getWebLockerWorkoutTypeForWorkoutType(int theWorkoutType) {
        
        String theString = "RUN";

        switch (theWorkoutType) {

            case RUN:
            theString = "RUN";
            break;
            case WALK:
            theString = "WALK";
            break;
            case HIKE:
            theString = "HIKE";
            break;
            case BIKE:
            theString = "BIKE";
            break;
            case SPIN:
            theString = "SPIN";
            break;
            case CARDIO:
            theString = "CARDIO";
            break;
            case OTHER:
            theString = "OTHER";
            break;
            case CORE:
            theString = "CORE";
            break;
        }

        return(theString);

    }

}
