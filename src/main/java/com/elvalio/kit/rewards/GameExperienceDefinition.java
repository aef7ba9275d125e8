/*
 * Describes an experience a player can complete: name, description, point value, icon name,
 * definition path, category and activity labels, and whether it counts only once. toJson writes
 * name, description, point value, path and, when set, the icon, and fromJson reads those same five
 * keys back. GameExperienceRecord holds one of these, copies it through
 * definitionWithExperienceDefinition and multiplies its point value by the record's occurrence
 * count.
 */
package com.elvalio.kit.rewards;

import com.elvalio.kit.json.JSONUtils;

import org.json.JSONObject;

public class GameExperienceDefinition  { 

    private static final String kGameExperienceDefinition_NameKey = "name";
    private static final String kGameExperienceDefinition_IconKey = "icon";
    private static final String kGameExperienceDefinition_DescriptionKey = "description";
    private static final String kGameExperienceDefinition_PointValueKey = "pointValue";
    private static final String kGameExperienceDefinition_ExpDefinitionPathKey = "expDefinitionPath";
    
    /**
     * Defaults to true, so an instance counts as one-time unless code in this package sets it to
     * false or copies false from another definition.
     */
    boolean oneTimeOnly = true;
    /**
     * Category, sub-category and activity type are held as strings rather than as the enum types
     * declared below.
     */
    String experienceCategory;
    String experienceSubCategory;
    String experienceActivityType;
    
    String experienceName;
    String experienceDescription;
    /**
     * GameExperienceRecord.getPoints reads this field directly, so its meaning as points per
     * occurrence is shared with that class.
     */
    int experiencePointsValue;

    String graphicIcon;
    String expDefinitionPath;
    
    public enum ExperienceCategory
    {
      Risk,
      Nutrition, 
      Fitness,
      Environment,
      Lifestyle, 
      BiotrackMom,
      BiotrackBaby
    };

    public enum ExperienceActivityType
    {
      Assess,
      Learn,
      Plan,
      Measure,  
      Track, 
      Share,
    };
    
    public GameExperienceDefinition()
    {
    }
    /**
     * Leaves category, sub-category and activity type null and oneTimeOnly at its default of true.
     */
    public GameExperienceDefinition(String n, String desc, int val, String icon, String path)
    {
      this.experienceName = n;
      this.experienceDescription = desc;
      this.experiencePointsValue = val;
      this.graphicIcon= icon;
      this.expDefinitionPath =path;
    }
    
    
    /**
     * Copies all nine fields, including the ones toJson does not write, so this is the way to
     * duplicate a definition while keeping its category data and one-time flag.
     */
    public static GameExperienceDefinition definitionWithExperienceDefinition(GameExperienceDefinition expDef)
    {
      GameExperienceDefinition def = new GameExperienceDefinition();
      
      def.expDefinitionPath = expDef.expDefinitionPath;
      def.oneTimeOnly = expDef.oneTimeOnly;
    
      def.experiencePointsValue = expDef.experiencePointsValue;
      
      def.experienceActivityType = expDef.experienceActivityType;
      def.experienceCategory = expDef.experienceCategory;
      def.experienceDescription = expDef.experienceDescription;
      def.experienceName = expDef.experienceName;
      def.experienceSubCategory = expDef.experienceSubCategory;
      
      def.graphicIcon = expDef.graphicIcon;
      
      return def;
    }
    
    
    // JSON Interface
    public JSONObject toJson() 
    {
      JSONObject gameExpDefinitionObj = new JSONObject();
      
      JSONUtils.put(gameExpDefinitionObj,kGameExperienceDefinition_NameKey, this.experienceName);
      JSONUtils.put(gameExpDefinitionObj,kGameExperienceDefinition_DescriptionKey, this.experienceDescription);
      JSONUtils.put(gameExpDefinitionObj,kGameExperienceDefinition_PointValueKey, this.experiencePointsValue);
      
      // The icon key is left out entirely when there is no icon; the other fields are passed to
      // JSONUtils.put whatever their value.
      if (graphicIcon!=null) {
        JSONUtils.put(gameExpDefinitionObj,kGameExperienceDefinition_IconKey, this.graphicIcon);
      }
      
      JSONUtils.put(gameExpDefinitionObj,kGameExperienceDefinition_ExpDefinitionPathKey, this.expDefinitionPath);
      
      return gameExpDefinitionObj;
    }
    
    
    
    /**
     * Sets only the five serialized fields and leaves category, sub-category, activity type and
     * oneTimeOnly as they were, so a fresh instance keeps its defaults.
     */
    public void fromJson(JSONObject gameExpDefinitionObj) 
    {
      this.experienceName = JSONUtils.getString(gameExpDefinitionObj, kGameExperienceDefinition_NameKey);
      this.experienceDescription = JSONUtils.getString(gameExpDefinitionObj, kGameExperienceDefinition_DescriptionKey);  
      this.experiencePointsValue = JSONUtils.getInt(gameExpDefinitionObj,kGameExperienceDefinition_PointValueKey);
      this.graphicIcon = JSONUtils.getString(gameExpDefinitionObj,kGameExperienceDefinition_IconKey); 
      this.expDefinitionPath = JSONUtils.getString(gameExpDefinitionObj,kGameExperienceDefinition_ExpDefinitionPathKey); 
    }
    
    
    
    public String getName()
    {
      return experienceName;
    }
    
    public String getDescription()
    {
      return experienceDescription;
    }

    
    public boolean isOneTimeExperience()
    {
      return oneTimeOnly;
    }
    
    public String getIconName()
    {
      return graphicIcon;
    }
   

    public String getPath()
    {
      return expDefinitionPath;
    }   
    
}
