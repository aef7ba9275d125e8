/*
 * Records one award of a badge: the definition it refers to, when it happened, a last-transaction
 * date, server and client ids, and a point value. toJson nests the definition's own JSON and
 * writes both dates as epoch milliseconds, and fromJson reverses this by building a fresh
 * definition and new Date objects. recordWithBadgeRecord returns a copy that shares no definition
 * or Date object with its source.
 */
package com.elvalio.kit.rewards;

import com.elvalio.kit.json.JSONUtils;
import com.elvalio.kit.util.DateUtil;

import java.util.Date;

import org.json.JSONObject;

public class GameBadgeRecord  {


  private static final String kGameBadgeRecord_EvaluationPointsKey = "evaluationPoints";
  private static final String kGameBadgeRecord_BadgeDefinitionKey = "badgeDefinition";
  private static final String kGameBadgeRecord_EventDateKey = "eventDate";
  private static final String kGameBadgeRecord_LastTransactionDateKey = "lastTransactionDate";
  private static final String kGameBadgeRecord_ServerIdKey = "serverId";
  private static final String kGameBadgeRecord_ClientIdKey = "clientId";
  
  
  public GameBadgeDefinition badgeDefinition;
  public Date               eventDate;
  public Date               lastTransactionDate;
  public String             serverId;
  public String             clientId;
  public int                badgePointsValue;

  
  public GameBadgeRecord()
  { 
    // A new record gets the current time, a last-transaction date from DateUtil.distantFuture, and
    // a client id of "cid" followed by the current epoch milliseconds, so records created within
    // the same millisecond get the same client id.
    this.eventDate = new Date();
    this.lastTransactionDate =DateUtil.distantFuture();
    this.clientId = "cid"+System.currentTimeMillis();
    
  }
   
  /**
   * The source's badgeDefinition, eventDate and lastTransactionDate must be non-null, because each
   * is dereferenced here. Every default set by the constructor is overwritten, including its
   * generated client id.
   */
  public static GameBadgeRecord recordWithBadgeRecord(GameBadgeRecord badgeRec)
  {
    GameBadgeRecord r = new GameBadgeRecord();
    
    r.badgeDefinition = GameBadgeDefinition.definitionWithBadgeDefinition(badgeRec.badgeDefinition);
    r.eventDate = new Date(badgeRec.eventDate.getTime());
    r.lastTransactionDate = new Date(badgeRec.lastTransactionDate.getTime());

    r.serverId = badgeRec.serverId;
    r.clientId = badgeRec.clientId;
    r.badgePointsValue = badgeRec.badgePointsValue;

    return r;
  }
 
  
  
  
  
  
  
  // JSON Interface
  public JSONObject toJson() 
  {
    JSONObject gameBadgeRecord = new JSONObject();

    // Has object particulars
    JSONUtils.put(gameBadgeRecord,kGameBadgeRecord_BadgeDefinitionKey, badgeDefinition.toJson());

    // Dates are stored as long millisecond values, which fromJson turns back into Date objects.
    JSONUtils.put(gameBadgeRecord,kGameBadgeRecord_EventDateKey,eventDate.getTime());
    JSONUtils.put(gameBadgeRecord,kGameBadgeRecord_LastTransactionDateKey,lastTransactionDate.getTime());
    
    // Local Properties
    JSONUtils.put(gameBadgeRecord, kGameBadgeRecord_ServerIdKey,serverId);
    JSONUtils.put(gameBadgeRecord, kGameBadgeRecord_ClientIdKey,clientId);

    // The point value is stored under the "evaluationPoints" key, not under a name matching the
    // field.
    JSONUtils.put(gameBadgeRecord, kGameBadgeRecord_EvaluationPointsKey,badgePointsValue);
    
    return gameBadgeRecord;
  } 
  
  public void fromJson(JSONObject gameBadgeRecord) 
  {
    
    badgeDefinition = new GameBadgeDefinition();
    JSONObject obj = JSONUtils.getJSONObject(gameBadgeRecord, kGameBadgeRecord_BadgeDefinitionKey);
    badgeDefinition.fromJson(obj);
    
    eventDate =new Date(JSONUtils.getLong(gameBadgeRecord, kGameBadgeRecord_EventDateKey));
    lastTransactionDate = new Date(JSONUtils.getLong(gameBadgeRecord, kGameBadgeRecord_LastTransactionDateKey));
    
    serverId = JSONUtils.getString(gameBadgeRecord, kGameBadgeRecord_ServerIdKey);
    clientId = JSONUtils.getString(gameBadgeRecord, kGameBadgeRecord_ClientIdKey);
    
    //Local Properties
    badgePointsValue = JSONUtils.getInt(gameBadgeRecord, kGameBadgeRecord_EvaluationPointsKey);
  }
}
