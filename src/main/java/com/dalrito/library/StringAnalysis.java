/*
 * Turns global course state into a display checklist and decodes incoming training messages into
 * launch targets. getAllCourseMessage reads Global flags for the device and four courses in a
 * fixed order, adding a message and a finished flag for each item present. It picks the first
 * unfinished course as the next package to open, together with that course's JSON. getAnalysisText
 * matches message prefixes to a course and slices the JSON payload out of the message. It then
 * either stores the payload in Parameter for local training on a matching machine or returns the
 * package and KIND to redirect to.
 */
package com.dalrito.library;

import android.content.Context;
import android.util.Log;

import com.dalrito.data.AIExerciseObject;
import com.dalrito.data.CourseProjectObject;
import com.dalrito.protocol.Global;
import com.soda.health.R;

public class StringAnalysis {
    /**
     * projectItem and IsFinish are parallel lists, since every branch adds one entry to each. The
     * first unfinished course claims nextpage and json. Example: SPOZ finished with Brainrich and
     * KADA unfinished sets nextpage to the Brainrich package and json from getBrainrichString.
     * KADA still adds its unfinished row but changes neither value.
     */
    public CourseProjectObject getAllCourseMessage(Context context) {
        CourseProjectObject CPO = new CourseProjectObject();

        // 設備提醒
        if(Global.MachineType == Global.MachineSODA) {
            String bogoMessage = context.getResources().getString(R.string.Finish_SODA);
            CPO.projectItem.add(bogoMessage);
            CPO.IsFinish.add(true);
        } else if(Global.MachineType == Global.MachineMeSODA) {
            String bogoMessage = context.getResources().getString(R.string.Finish_MeSODA);
            CPO.projectItem.add(bogoMessage);
            CPO.IsFinish.add(true);
        }

        // SPOZ
        String nextpage = "";
        String json = "";
        // SPOZ is checked first, so when it is unfinished it always claims nextpage and json.
        if(Global.haveSPOZ && !Global.IsSpozFinish) {
            json = Global.getSPOZString();
            String courseName = "";
            if(Global.IsCommunity) {
                nextpage = "com.dalrito.spoz.community";
                // Any presetSPOZ value other than 1 picks the plural message variant.
                if(Global.presetSPOZ != 1) {
                    courseName = context.getResources().getString(R.string.unFinish_SPOZMore);
                } else {
                    courseName = context.getResources().getString(R.string.unFinish_SPOZ);
                }
            } else {
                // The %1$d token is replaced as literal text rather than formatted, so the
                // resource string must contain that exact token.
                courseName = context.getResources().getString(R.string.IsUnFinishItem).replace("%1$d", "Me-SPOZ");
                nextpage = "com.dalrito.spoz";
            }
            CPO.projectItem.add(courseName);
            CPO.IsFinish.add(false);
        } else if(Global.haveSPOZ && Global.IsSpozFinish) {
            String courseName = "";
            if(Global.IsCommunity) {
                if(Global.presetSPOZ != 1) {
                    courseName = context.getResources().getString(R.string.Finish_SPOZMore);
                } else {
                    courseName = context.getResources().getString(R.string.Finish_SPOZ);
                }
            } else {
                courseName = context.getResources().getString(R.string.IsFinishItem).replace("%1$d", "Me-SPOZ");
            }
            CPO.projectItem.add(courseName);
            CPO.IsFinish.add(true);
        }

        // Brainrich
        if(Global.haveBrainRich && !Global.IsBrainrichFinish) {
            if(nextpage.contentEquals("")) {
                if(Global.IsCommunity) {
                    nextpage = "com.MemoryBillionaire.PR";
                } else {
                    nextpage = "com.MemoryBillionaire.CN";
                }
                json = Global.getBrainrichString();
            }
            String courseName = context.getResources().getString(R.string.unFinish_brainrich);
            CPO.projectItem.add(courseName);
            CPO.IsFinish.add(false);
        } else if(Global.haveBrainRich && Global.IsBrainrichFinish)  {
            String courseName = "";
            courseName = context.getResources().getString(R.string.Finish_brainrich);
            CPO.projectItem.add(courseName);
            CPO.IsFinish.add(true);
        }

        // KADA
        if(Global.haveKADA) {
            if (Global.IsKadaFinish) {
                String courseName = context.getResources().getString(R.string.Finish_KADA);
                CPO.projectItem.add(courseName);
                CPO.IsFinish.add(true);
            } else {
                if(nextpage.contentEquals("")) {
                    json = Global.getKadaString();
                    nextpage = "com.dalrito.kada";
                }
                String courseName = context.getResources().getString(R.string.unFinish_KADA);
                CPO.projectItem.add(courseName);
                CPO.IsFinish.add(false);
            }
        }

        // whiztoys
        if(Global.haveWhiztoys && !Global.IsWhiztoysFinish) {
            if(nextpage.contentEquals("")) {
                json = Global.getWhiztoysString();
                nextpage = "com.jimmytai.whiztoys";
            }
            String courseName = context.getResources().getString(R.string.unFinish_whiztoys);
            CPO.projectItem.add(courseName);
            CPO.IsFinish.add(false);
        } else if(Global.haveWhiztoys && Global.IsWhiztoysFinish)  {
            String courseName = "";
            courseName = context.getResources().getString(R.string.Finish_whiztoys);
            CPO.projectItem.add(courseName);
            CPO.IsFinish.add(true);
        }


        // 判斷是否跳頁 & 有無課程
        if(!nextpage.contentEquals("")) {
            CPO.UnFinish = true;
        } else {
            CPO.UnFinish = false;
        }

        // json stays empty when no course is pending.
        CPO.finalJson = json;
        CPO.finalNextPageName = nextpage;

        Log.d("CourseProjectObject", "finalJson:" + CPO.finalJson);
        Log.d("CourseProjectObject", "finalNextPageName:" + CPO.finalNextPageName);
        Log.d("CourseProjectObject", "UnFinish:" + CPO.UnFinish);
        return CPO;
    }

    /**
     * Matches each element of split against known training prefixes and cuts the payload out of
     * message at a fixed offset. For example, "com.dalrito.spoz.training:" has 26 characters, and
     * offset 34 skips it plus 8 more. A message shorter than the offset throws
     * StringIndexOutOfBoundsException. A later match replaces obj, so the last matching element
     * wins.
     */
    public static AIExerciseObject getAnalysisText(String[] split, String message) {
        AIExerciseObject obj = new AIExerciseObject();
        // Each split element is compared as a whole, so it must equal a prefix exactly, including
        // the trailing colon.
        for(String packageStr : split) {
            if(packageStr.contentEquals("com.dalrito.brainrich-community.training:")) {
                String json = message.substring(49, message.length());
                obj = getBrainRichString();
                obj.json = json;
                obj.isTraining = true;
            } else if(packageStr.contentEquals("com.dalrito.brainrich.training:")) {
                String json = message.substring(39, message.length());
                obj = getBrainRichString();
                obj.json = json;
                obj.isTraining = true;
            } else if(packageStr.contentEquals("com.dalrito.spoz-community.training:")) {
                String json = message.substring(44, message.length());
                obj = getSPOZString();
                obj.json = json;
                obj.isTraining = true;
            } else if(packageStr.contentEquals("com.dalrito.spoz.training:")) {
                String json = message.substring(34, message.length());
                obj = getSPOZString();
                obj.json = json;
                obj.isTraining = true;
            } else if(packageStr.contentEquals("com.dalrito.me-soda.training:")) {
                String json;
                if(Global.MachineType.contentEquals(Global.MachineMeSODA)) {
                    // The from-other-app markers are set only when no JSON is stored yet, so a
                    // later message does not mark the launch again.
                    if(Parameter.getJson().contentEquals("")) {
                        Parameter.setFromOtherAppOpen();
                        Parameter.OpenBySODA(true);
                    }
                    json = message.substring(37, message.length());
                    Parameter.setJson(json);
                    // The member code is bound to the course only when encodingJson reports
                    // success.
                    boolean b = Parameter.encodingJson(json);
                    if(b) {
                        Parameter.setCourseMemCode(Variable.UserDB.Member_Code);
                    }
                    obj.json = json;
                    obj.StartTraining = true;
                    return obj;
                } else {
                    // On any other machine the message becomes a redirect to the MeSODA package
                    // with isTraining set.
                    json = message.substring(37, message.length());
                    obj = getMeSODAString();
                    obj.json = json;
                    obj.isTraining = true;
                }
            } else if(packageStr.contentEquals("com.dalrito.me-soda-community.training:")) {
                String json;
                if(Global.MachineType.contentEquals(Global.MachineMeSODA)) {
                    if(Parameter.getJson().contentEquals("")) {
                        Parameter.setFromOtherAppOpen();
                        Parameter.OpenBySODA(true);
                    }
                    json = message.substring(47, message.length());
                    Parameter.setJson(json);
                    boolean b = Parameter.encodingJson(json);
                    if(b) {
                        Parameter.setCourseMemCode(Variable.UserDB.Member_Code);
                    }
                    obj.json = json;
                    obj.StartTraining = true;
                    return obj;
                } else {
                    json = message.substring(47, message.length());
                    obj = getMeSODAString();
                    obj.json = json;
                    obj.isTraining = true;
                }
            } else if(packageStr.contentEquals("com.soda.health.training:")) {
                String json;
                // The SODA branches mirror the MeSODA ones, here keyed on a SODA machine.
                if(Global.MachineType.contentEquals(Global.MachineSODA)) {
                    if(Parameter.getJson().contentEquals("")) {
                        Parameter.setFromOtherAppOpen();
                        Parameter.OpenBySODA(true);
                    }
                    json = message.substring(33, message.length());
                    Parameter.setJson(json);
                    boolean b = Parameter.encodingJson(json);
                    if(b) {
                        Parameter.setCourseMemCode(Variable.UserDB.Member_Code);
                    }
                    obj.json = json;
                    obj.StartTraining = true;
                    return obj;
                } else {
                    // Off a SODA machine, getSODAString fills in the package, KIND and isTraining
                    // only in community mode; otherwise obj carries just the JSON.
                    json = message.substring(33, message.length());
                    obj = getSODAString();
                    obj.json = json;
                }
            } else if(packageStr.contentEquals("com.dalrito.soda.training:")) {
                String json;
                if(Global.MachineType.contentEquals(Global.MachineSODA)) {
                    if(Parameter.getJson().contentEquals("")) {
                        Parameter.setFromOtherAppOpen();
                        Parameter.OpenBySODA(true);
                    }
                    json = message.substring(34, message.length());
                    Parameter.setJson(json);
                    boolean b = Parameter.encodingJson(json);
                    if(b) {
                            Parameter.setCourseMemCode(Variable.UserDB.Member_Code);
                    }
                    obj.json = json;
                    obj.StartTraining = true;
                    return obj;
                } else {
                    json = message.substring(34, message.length());
                    obj = getSODAString();
                    obj.json = json;
                }
            } else if(packageStr.contentEquals("com.dalrito.kada.training:")) {
                String json = message.substring(34, message.length());
                obj = getKadaString();
                obj.json = json;
                obj.isTraining = true;
            }
        }
        // Reached only when no branch returned early, including when no element matched; a fixed
        // placeholder token in the payload is replaced by the current account.
        obj.json = obj.json.replace("tW+BGVQzY9Mcj2YA0lUDgg==", Variable.NowSystem.account);
        return obj;
    }

    /**
     * Community mode selects the PR package with brainrich_community; otherwise it selects CN with
     * brainrich. isTraining is left for the caller to set.
     */
    private static AIExerciseObject getBrainRichString() {
        AIExerciseObject obj = new AIExerciseObject();
        if(Global.IsCommunity) {
            obj.packageName = "com.MemoryBillionaire.PR";
            obj.KIND = Parameter.dalriTo.brainrich_community;
        } else {
            obj.packageName = "com.MemoryBillionaire.CN";
            obj.KIND = Parameter.dalriTo.brainrich;
        }
        return obj;
    }

    /**
     * Uses the same community switch as the BrainRich helper, applied to the SPOZ package and
     * KIND.
     */
    private static AIExerciseObject getSPOZString() {
        AIExerciseObject obj = new AIExerciseObject();
        if(Global.IsCommunity) {
            obj.packageName = "com.dalrito.spoz.community";
            obj.KIND = Parameter.dalriTo.spoz_community;
        } else {
            obj.packageName = "com.dalrito.spoz";
            obj.KIND = Parameter.dalriTo.spoz;
        }
        return obj;
    }

    private static AIExerciseObject getMeSODAString() {
        AIExerciseObject obj = new AIExerciseObject();
        if(Global.IsCommunity) {
            obj.packageName = "com.dalrito.mesoda.community";
            obj.KIND = Parameter.dalriTo.me_soda_community;
        } else {
            obj.packageName = "com.dalrito.mesoda";
            obj.KIND = Parameter.dalriTo.me_soda;
        }
        return obj;
    }

    /**
     * Unlike the other helpers, this one fills fields only in community mode; in non-community
     * mode it returns a default object.
     */
    private static AIExerciseObject getSODAString() {
        AIExerciseObject obj = new AIExerciseObject();
        if(Global.IsCommunity) {
            obj.packageName = "com.soda.health";
            obj.KIND = Parameter.dalriTo.soda;
            obj.isTraining = true;
        }
        return obj;
    }

    /**
     * KADA has a single package whatever the community mode, and isTraining is set here rather
     * than by the caller.
     */
    private static AIExerciseObject getKadaString() {
        AIExerciseObject obj = new AIExerciseObject();
        obj.packageName = "com.dalrito.kada";
        obj.KIND = Parameter.dalriTo.kada;
        obj.isTraining = true;
        return obj;
    }
}
