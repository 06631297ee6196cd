/*
 * Registers a fixed set of named handlers with the PlatformInterfaceManager singleton, each an
 * anonymous PlatformInterface whose PlatformFunc receives a param string and a callback string.
 * Init calls every Regist method once in turn, so a name becomes callable only after its Regist
 * method has run. The share handlers pass param straight to ShareHelper and return null. The
 * AldaTia handlers forward to PlatformHelper and return "success", except AldaTiaDefineVisitor,
 * which returns "true" or "false". SetExitFlag and StartUserCenter parse param as a JSON object
 * first, and the only state kept here is exit_flag, written by the SetExitFlag handler.
 */
package com.obvifen.x3dgame.lib;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformInterfaceDelegation {

    /**
     * Starts false and is changed only by the SetExitFlag handler; if param is not valid JSON, or
     * its "flag" is missing or cannot be read as a boolean, the earlier value stays.
     */
    static public boolean exit_flag = false;

    /**
     * The full class name, used as the log tag for the registration and call messages below.
     */
    static public String TAG = PlatformInterfaceDelegation.class.getName();

    /**
     * Must run before the other side calls any of these names, since the manager only knows a name
     * once the Regist method that adds it has run.
     */
    static public void Init(Context mContext) {
        RegistWechatImageShare();
        RegistWechatMomentsImageShare();
        RegistQQImageShare();
        RegistQZoneImageShare();
        RegistSinWeiboImageShare();
        RegistExitFlag();
        RegistStartUserCenter();
        //蚂上玩
        RegistAldaTiaDefineVisitor();
        RegistAldaTiaAssociateAccount();
        RegistAldaTiaLogoutOrBind();
        RegistAldaTiaOfficialAccount();
        RegistAldaTiaUserRating();
        RegistAldaTiaNewPlayerTask();
        RegistAldaTiaReceiveGold();
        RegistAldaTiaEveryDaySign();
        RegistAldaTiaFirstRecharge();
        RegistAldaTiaShowVipDialog();
        RegistFirstCreateRole();
    }

    static public void RegistWechatImageShare() {
        // param is passed unchanged as the image path; the ShareHelper methods return at once
        // after posting to the UI thread or logging, so null comes back before any share happens.
        PlatformInterfaceManager.Instance().RegistPlatformFunc("WechatImageShare", new PlatformInterface() {
            @Override
            public String PlatformFunc(String param, String callback) {
                ShareHelper.WeChatImageShare(param);
                return null;
            }
        });
    }

    static public void RegistWechatMomentsImageShare() {
        PlatformInterfaceManager.Instance().RegistPlatformFunc("WechatMomentsImageShare", new PlatformInterface() {
            @Override
            public String PlatformFunc(String param, String callback) {
                ShareHelper.WechatMomentsImageShare(param);
                return null;
            }
        });
    }

    static public void RegistQQImageShare() {
        PlatformInterfaceManager.Instance().RegistPlatformFunc("QQImageShare", new PlatformInterface() {
            @Override
            public String PlatformFunc(String param, String callback) {
                ShareHelper.QQImageShare(param);
                return null;
            }
        });
    }

    static public void RegistQZoneImageShare() {
        PlatformInterfaceManager.Instance().RegistPlatformFunc("QZoneImageShare", new PlatformInterface() {
            @Override
            public String PlatformFunc(String param, String callback) {
                ShareHelper.QZoneImageShare(param);
                return null;
            }
        });
    }

    static public void RegistSinWeiboImageShare() {
        // The registered name is spelled SinaWeiboImageShare in full, while the Java method names
        // here and in ShareHelper use SinWeibo.
        PlatformInterfaceManager.Instance().RegistPlatformFunc("SinaWeiboImageShare", new PlatformInterface() {
            @Override
            public String PlatformFunc(String param, String callback) {
                ShareHelper.SinWeiboImageShare(param);
                return null;
            }
        });
    }

    static public void RegistExitFlag() {
        PlatformInterfaceManager.Instance().RegistPlatformFunc("SetExitFlag", new PlatformInterface() {
            @Override
            public String PlatformFunc(String param, String callback) {
                try {
                    // param must be a JSON object such as {"flag":true}; a JSONException is only
                    // printed, and null is returned either way.
                    JSONObject flagObject = new JSONObject(param);
                    exit_flag = flagObject.getBoolean("flag");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }
        });
    }

    static public void RegistAldaTiaDefineVisitor() {
        PlatformInterfaceManager.Instance().RegistPlatformFunc("AldaTiaDefineVisitor", new PlatformInterface() {
            @Override
            public String PlatformFunc(String param, String callback) {
                // The boolean from callDefineVisitor is turned into the string "true" or "false",
                // the only reply here that depends on a result.
                return (PlatformHelper.callDefineVisitor())?"true":"false";
            }
        });
    }

    static public void RegistAldaTiaAssociateAccount() {
        PlatformInterfaceManager.Instance().RegistPlatformFunc("AldaTiaAssociateAccount", new PlatformInterface() {
            @Override
            public String PlatformFunc(String param, String callback) {
                PlatformHelper.callAssociateAccount();
                // "success" is returned as soon as the call returns and does not carry any outcome
                // from PlatformHelper; the handlers below that return it do the same.
                return "success";
            }
        });
    }

    static public void RegistAldaTiaLogoutOrBind() {
        PlatformInterfaceManager.Instance().RegistPlatformFunc("AldaTiaLogoutOrBind", new PlatformInterface() {
            @Override
            public String PlatformFunc(String param, String callback) {
                PlatformHelper.callLogoutOrBind();
                return "success";
            }
        });
    }

    static public void RegistAldaTiaOfficialAccount() {
        PlatformInterfaceManager.Instance().RegistPlatformFunc("AldaTiaOfficialAccount", new PlatformInterface() {
            @Override
            public String PlatformFunc(String param, String callback) {
                PlatformHelper.callOfficialAccount();
                return "success";
            }
        });
    }

    static public void RegistAldaTiaUserRating() {
        PlatformInterfaceManager.Instance().RegistPlatformFunc("AldaTiaUserRating", new PlatformInterface() {
            @Override
            public String PlatformFunc(String param, String callback) {
                PlatformHelper.callUserRating();
                return "success";
            }
        });
    }

    static public void RegistAldaTiaNewPlayerTask() {
        PlatformInterfaceManager.Instance().RegistPlatformFunc("AldaTiaNewPlayerTask", new PlatformInterface() {
            @Override
            public String PlatformFunc(String param, String callback) {
                // These handlers pass the raw param string through to PlatformHelper without
                // parsing it here.
                PlatformHelper.callNewPlayerTask(param);
                return "success";
            }
        });
    }

    static public void RegistAldaTiaReceiveGold() {
        PlatformInterfaceManager.Instance().RegistPlatformFunc("AldaTiaReceiveGold", new PlatformInterface() {
            @Override
            public String PlatformFunc(String param, String callback) {
                PlatformHelper.callReceiveGold(param);
                return "success";
            }
        });
    }

    static public void RegistAldaTiaEveryDaySign() {
        // The log lines here and in the next two methods mark both registration and each call, so
        // the log shows whether a name was registered and whether it was reached.
        Log.i(TAG, "RegistAldaTiaEveryDaySign");
        PlatformInterfaceManager.Instance().RegistPlatformFunc("AldaTiaEveryDaySign", new PlatformInterface() {
            @Override
            public String PlatformFunc(String param, String callback) {
                Log.i(TAG, "EveryDaySign  PlatformFunc");
                PlatformHelper.callEveryDaySign(param);
                return "success";
            }
        });
    }

    static public void RegistAldaTiaFirstRecharge() {
        Log.i(TAG, "RegistAldaTiaFirstRecharge");
        PlatformInterfaceManager.Instance().RegistPlatformFunc("AldaTiaFirstRecharge", new PlatformInterface() {
            @Override
            public String PlatformFunc(String param, String callback) {
                Log.i(TAG, "FirstRecharge  PlatformFunc");
                PlatformHelper.callFirstRecharge(param);
                return "success";
            }
        });
    }

    static public void RegistAldaTiaShowVipDialog() {
        Log.i(TAG, "RegistAldaTiaShowVipDialog");
        PlatformInterfaceManager.Instance().RegistPlatformFunc("AldaTiaShowVipDialog", new PlatformInterface() {
            @Override
            public String PlatformFunc(String param, String callback) {
                Log.i(TAG, "ShowVipDialog  PlatformFunc");
                PlatformHelper.callShowVipDialog(param);
                return "success";
            }
        });
    }

    static public void RegistStartUserCenter() {
        PlatformInterfaceManager.Instance().RegistPlatformFunc("StartUserCenter", new PlatformInterface() {
            @Override
            public String PlatformFunc(String param, String callback) {
                try {
                    JSONObject json = new JSONObject(param);
                    // param must be a JSON object with an integer "type"; for example {"type":3}
                    // sends statistic type 3 with the label "start user center", while a missing
                    // or non-numeric type is printed and nothing is sent.
                    PlatformHelper.sendSDKStatistic(json.getInt("type"), "start user center");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }
        });
    }

    static public void RegistFirstCreateRole() {
        // The registered name carries the AldaTia prefix although the method name does not.
        PlatformInterfaceManager.Instance().RegistPlatformFunc("AldaTiaFirstCreateRole", new PlatformInterface() {
            @Override
            public String PlatformFunc(String param, String callback) {
                PlatformHelper.callFirstCreateRole();
                return "success";
            }
        });
    }


}
