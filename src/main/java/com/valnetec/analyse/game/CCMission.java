/*
 * Reports mission events to the CocoAnalyse reporter: each method wraps the mission id, plus the
 * cause for failures, in a fresh map and records it under its own event name (mission, missionSucc
 * or missionFailed) with an empty label and the flag true.
 */
package com.valnetec.analyse.game;

import com.selrirex.analyse.CocoAnalyse;

import java.util.HashMap;
import java.util.Map;

/**
 * 关卡事件统计类
 */
public class CCMission {

    /**
     * 跟踪任务开始时触发的事件
     * 
     * @param missionID
     *            任务标识ID
     */
    public static void onMissionBegin(String missionID) {
	Map<String, Object> mission = new HashMap<String, Object>();
	mission.put("missionId", missionID);
	CocoAnalyse.getReporter().recordLabeledEventWithParams("mission", "", mission, true);
    }

    /**
     * 跟踪任务成功完成时触发的事件
     * 
     * @param missionID
     *            任务标识ID
     */
    public static void onMissionCompleted(String missionID) {
	Map<String, Object> mission = new HashMap<String, Object>();
	mission.put("missionId", missionID);
	CocoAnalyse.getReporter().recordLabeledEventWithParams("missionSucc", "", mission, true);
    }

    /**
     * 跟踪任务失败时触发的事件
     * 
     * @param missionID
     *            任务标识ID
     * @param cause
     *            任务失败的原因
     */
    public static void onMissionFailed(String missionID, String cause) {
	Map<String, Object> mission = new HashMap<String, Object>();
	mission.put("missionId", missionID);
	// The cause is stored as given, so a null cause becomes a null value under the cause key.
	mission.put("cause", cause);
	CocoAnalyse.getReporter().recordLabeledEventWithParams("missionFailed", "", mission, true);
    }
}
