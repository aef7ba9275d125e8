/*
 * Holds a level's id, name, description and required reward points; GameLevelId lists three
 * levels.
 */
package com.elvalio.kit.rewards;

public class GameLevelDefinition {

    public enum GameLevelId
    {
      Novice,
      InProgress, 
      Ready
    }; 
    
  
    String id;
    String name;
    String description;
    int rewardPointsRequired;
    
}
