/*
 * Holds the descriptive data for a badge (name, category, icon name, description and a definition
 * path) and converts it to and from a flat JSON object keyed by the string constants below.
 * GameBadgeRecord nests one of these through toJson and fromJson and duplicates it with the static
 * factory, and callers read the values through the getters.
 */
package com.elvalio.kit.rewards;

import com.elvalio.kit.json.JSONUtils;

import org.json.JSONObject;

public class GameBadgeDefinition{ 

  /**
   * These key names are used by both toJson and fromJson; renaming one changes the stored format,
   * and JSON saved earlier would no longer load into that field.
   */
  private static final String kGameBadgeDefinition_NameKey = "name";
  private static final String kGameBadgeDefinition_CategoryKey = "category";
  private static final String kGameBadgeDefinition_GraphicIconKey = "icon";
  private static final String kGameBadgeDefinition_DescriptionKey = "description";
  private static final String kGameBadgeDefinition_BadgeDefinitionPathKey = "badgeDefinitionPath";
  
  
  // Core Defined Fields
  String name;
  String category;
  String graphicIcon;
  String description;
  String badgeDefinitionPath;


  public GameBadgeDefinition() { }
  
  /**
   * Parameter order is name, category, description, icon, path, which differs from the field
   * order, so icon and description are easy to swap at call sites.
   */
  public GameBadgeDefinition(String n,String c, String desc,String icon, String path)
  {
    name = n;
    category = c;
    graphicIcon = icon;
    description = desc;
    
    badgeDefinitionPath = path;
  }
  
  /**
   * Copies every field into a new instance; sharing the String references is enough because
   * Strings are immutable. A null argument throws NullPointerException on the first field read.
   */
  public static GameBadgeDefinition definitionWithBadgeDefinition(GameBadgeDefinition badgeDef)
  {
    GameBadgeDefinition def =new GameBadgeDefinition();
    
    def.name = badgeDef.name;
    def.category = badgeDef.category;
    def.graphicIcon = badgeDef.graphicIcon;
    def.description = badgeDef.description;
    def.badgeDefinitionPath = badgeDef.badgeDefinitionPath;
    
    return def;
  }
  
  
    // JSON Interface
  public JSONObject toJson() 
  {
    JSONObject badgeDefObj = new JSONObject();
    
    JSONUtils.put(badgeDefObj,kGameBadgeDefinition_NameKey, this.name);
    JSONUtils.put(badgeDefObj,kGameBadgeDefinition_CategoryKey, this.category);
    JSONUtils.put(badgeDefObj,kGameBadgeDefinition_GraphicIconKey, this.graphicIcon);
    JSONUtils.put(badgeDefObj,kGameBadgeDefinition_DescriptionKey, this.description);
    JSONUtils.put(badgeDefObj,kGameBadgeDefinition_BadgeDefinitionPathKey, this.badgeDefinitionPath);

  
    return badgeDefObj;
  }
  
                   
  
  /**
   * Overwrites all five fields from the object, so reading into an existing instance replaces its
   * values rather than merging with them.
   */
  public void fromJson(JSONObject badgeDefObj) 
  {
    
    this.name = JSONUtils.getString(badgeDefObj,kGameBadgeDefinition_NameKey);
    this.category = JSONUtils.getString(badgeDefObj, kGameBadgeDefinition_CategoryKey);
    this.graphicIcon = JSONUtils.getString(badgeDefObj, kGameBadgeDefinition_GraphicIconKey);
    this.description = JSONUtils.getString(badgeDefObj,kGameBadgeDefinition_DescriptionKey);
    this.badgeDefinitionPath = JSONUtils.getString(badgeDefObj,kGameBadgeDefinition_BadgeDefinitionPathKey);
  }
  
  public String getName()
  { return name; }
  
  public String getCategory()
  { return category; }
  
  public String getGraphicIconName()
  { return graphicIcon; }
  
  public String getDescription()
  { return description; }
  
  public String getPath()
  { return badgeDefinitionPath; }

}
