/*
 * Plain holder for a game event's id, name, description, category, content and point value, with
 * four string constants naming screen and experience start and end events.
 */
package com.elvalio.kit.rewards;

public class GameEventDefinition {

    public static final String GAME_EVENT_SCREENSTART = "screenStart";
    public static final String GAME_EVENT_SCREENEND = "screenEnd";
    public static final String GAME_EVENT_EXPERIENCESTART = "experienceStart";
    public static final String GAME_EVENT_EXPERIENCEEND = "experienceEnd";

    String id;
    String name;
    String description;
    String category;
    String content;
    int experiencePointsValue;

}
