/*
 * Records completion of an experience: its definition, how many times it occurred, when, a
 * last-transaction date, server and client ids and a context string. toJson nests the definition's
 * JSON and writes the dates as epoch milliseconds under keys such as "dateCompleted", "unique_id"
 * and "occurences"; fromJson reads them back into a fresh definition and new Date objects.
 * getPoints combines the occurrence count with the definition's point value.
 */
package com.elvalio.kit.rewards;

import com.elvalio.kit.json.JSONUtils;
import com.elvalio.kit.util.DateUtil;

import java.util.Date;

import org.json.JSONObject;

public class GameExperienceRecord {

    private static final String kGameExperienceRecord_ExperienceDefinitionKey = "experienceDefinition";
    private static final String kGameExperienceRecord_DateCompletedKey = "dateCompleted";
    private static final String kGameExperienceRecord_LastTransactionDateKey = "lastTransactionDate";
    private static final String kGameExperienceRecord_ServerIdKey = "unique_id";
    private static final String kGameExperienceRecord_ClientIdKey = "client_id";
    private static final String kGameExperienceRecord_OccurenceKey = "occurences";
    private static final String kGameExperienceRecord_ContentKey = "content";

    public GameExperienceDefinition experienceDefinition;
    public int                      occurrences;
    public Date                     eventDate;
    public Date                     lastTransactionDate;
    public String                   serverId;
    public String                   clientId;
    public String                   uniqueContext;
    
  

  /**
   * Defaults are the current time, DateUtil.distantFuture for the last transaction, a client id of
   * "cid" plus the current epoch milliseconds, and one occurrence, so a new record counts its
   * definition's points once.
   */
  public GameExperienceRecord() { 
    this.eventDate = new Date();
    this.lastTransactionDate =DateUtil.distantFuture();
    this.clientId = "cid"+System.currentTimeMillis();
    occurrences =1;
   }
   
  

  /**
   * The definition and both dates are copied into new objects, and each non-null string into a new
   * String. A null serverId or uniqueContext stays null, but a null clientId leaves the copy
   * holding the id generated by its own constructor. The source's definition and both dates must
   * be non-null.
   */
  public static GameExperienceRecord recordWithExperienceRecord(GameExperienceRecord expRec)
  {
    GameExperienceRecord r = new GameExperienceRecord();
    
    r.experienceDefinition = GameExperienceDefinition.definitionWithExperienceDefinition(expRec.experienceDefinition);
    r.eventDate = new Date(expRec.eventDate.getTime());
    r.lastTransactionDate = new Date(expRec.lastTransactionDate.getTime());

    if (expRec.serverId!=null) {
      r.serverId = new String(expRec.serverId);
    }
    
    if (expRec.clientId!=null) {
      r.clientId = new String(expRec.clientId);
    }
    r.occurrences = expRec.occurrences;
    
    if (expRec.uniqueContext!=null) {
      r.uniqueContext = new String(expRec.uniqueContext);
    }
    
    return r;
  }
 
  
  public JSONObject toJson() 
  {
    JSONObject expRecObj = new JSONObject();


    JSONUtils.put(expRecObj, kGameExperienceRecord_ExperienceDefinitionKey, experienceDefinition.toJson());

    // Has object particulars
    JSONUtils.put(expRecObj,kGameExperienceRecord_DateCompletedKey, this.eventDate.getTime());
    // Management information
    JSONUtils.put(expRecObj,kGameExperienceRecord_LastTransactionDateKey, this.lastTransactionDate.getTime());
    JSONUtils.put(expRecObj,kGameExperienceRecord_OccurenceKey, this.occurrences);
    JSONUtils.put(expRecObj,kGameExperienceRecord_ServerIdKey, this.serverId);
    JSONUtils.put(expRecObj,kGameExperienceRecord_ClientIdKey, this.clientId);
    JSONUtils.put(expRecObj,kGameExperienceRecord_ContentKey, this.uniqueContext);

    return expRecObj;
  } 
  
 
  
  public void fromJson(JSONObject expRecObj)
  {
    experienceDefinition = new GameExperienceDefinition();
    experienceDefinition.fromJson(JSONUtils.getJSONObject(expRecObj, kGameExperienceRecord_ExperienceDefinitionKey));
    
    eventDate = new Date(JSONUtils.getLong(expRecObj, kGameExperienceRecord_DateCompletedKey));
    lastTransactionDate = new Date(JSONUtils.getLong(expRecObj, kGameExperienceRecord_LastTransactionDateKey));
 
    // The stored count is taken as it is, so a stored count of zero makes getPoints return zero.
    occurrences = JSONUtils.getInt(expRecObj, kGameExperienceRecord_OccurenceKey);
    serverId = JSONUtils.getString(expRecObj, kGameExperienceRecord_ServerIdKey);
    clientId = JSONUtils.getString(expRecObj, kGameExperienceRecord_ClientIdKey);
    uniqueContext = JSONUtils.getString(expRecObj, kGameExperienceRecord_ContentKey);
  }
  
  
  
  /**
   * The total is occurrences times the definition's per-occurrence value, for example 3
   * occurrences of a 10-point experience give 30. The int product wraps on overflow, and a null
   * definition throws NullPointerException.
   */
  public int getPoints() {
    return occurrences * experienceDefinition.experiencePointsValue;
  }

}
