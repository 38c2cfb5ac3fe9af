package com.jalrorel.game.artofwar2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.emagsoftware.gamebilling.api.GameInterface;

import com.flurry.android.FlurryAgent;
import com.jalrorel.game.artofwar2.chinaMobile.GjLogo;
import com.jalrorel.game.artofwar2.chinaMobile.WebActivity;
import com.jalrorel.game.artofwar2.s2.Render;

import java.io.IOException;

/**
 * Activity that forwards each lifecycle call to an AppCtrl and also drives the logo, analytics and
 * billing setup.
 */
public class Application extends Activity {
    public static Context app = null;
    public static GjLogo cgLogo;
    public static Image gamelogoImg;
    private static int logoTime;
    public static boolean isOnMusic;
    public static final int GJ_STATE_LOGO = 119;
    public static final int STATE_SOUND = 110;
    public static final int STATE_GAMEMENU = 140;
    public static boolean isgamemenu;

    /**
     * Created when the class loads on the main thread, so messages are handled there. What 1 opens
     * the web activity, what 2 shows the unlock dialog, and any other value is ignored.
     */
    public static Handler handler = new Handler() {
        public void handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    Intent intent = new Intent();
                    intent.setClass(Application.app, WebActivity.class);
                    app.startActivity(intent);
                    break;
                case 2:
                    ShowDialog(AppCtrl.index);
                    break;
                default:
                    break;
            }
        }
    };

    public static int SCREEN_X = 0;
    public static int SCREEN_Y = 0;
    int screenHeight;
    int screenWidth;
    private AppCtrl gameStarter;
    private String gameTitle ="战争艺术2";
 	private String cpName = "SAMPLECP";
 	private String tel = "000-00000000";
    
    
    
    public Application() {
        if (app == null) {
            // onCreate overwrites app in any case.
            app = this;
        }
        gameStarter = null;
    }
    
    

    public static void logoInit() {
        try {
            gamelogoImg = Image.createImage("/logo/gameLogo.png");
        } catch (IOException e) {
            // On failure, gamelogoImg stays null.
            e.printStackTrace();
        }
    }

    public static void logo_init() {
        System.out.println("初始化！！");
        cgLogo = new GjLogo();
        cgLogo.init();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = this;
        // AppCtrl.onCreate runs first, so AppCtrl.context and the screen-size settings exist
        // before the logo and billing setup.
        gameStarter = new AppCtrl(this);
        gameStarter.onCreate();
        logoInit();
        GameInterface.initializeApp(this, gameTitle, cpName, tel);
    }

    protected void onDestroy() {
        super.onDestroy();
        if (gameStarter != null) {
            gameStarter.onDestroy();
        }
    }

    protected void onStart() {
        FlurryAgent.enableAppCircle();
        FlurryAgent.onStartSession(app, "YOUR_FLURRY_API_KEY");
        super.onStart();
        if (gameStarter != null) {
            gameStarter.onStart();
        }
    }

    protected void onResume() {
        super.onResume();
        if (gameStarter != null) {
            gameStarter.onResume();
        }
    }

    protected void onStop() {
        FlurryAgent.onEndSession(app);
        FlurryAgent.endTimedEvent("PlayGame");
        super.onStop();
        if (gameStarter != null) {
            gameStarter.onStop();
        }
    }

    protected void onPause() {
        super.onPause();
        if (gameStarter != null) {
            gameStarter.onPause();
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (gameStarter != null) {
            gameStarter.onActivityResult(requestCode, resultCode, data);
        }
    }

 	/**
 	 * Must run on the main thread, for example through handler message 2. index 2 resets the s2
 	 * menu and 1 the s1 menu. Other values leave both menus alone.
 	 */
 	public static void ShowDialog(final int index) {
 		AlertDialog.Builder builer = new AlertDialog.Builder(AppCtrl.context);
 		builer.setMessage("游戏只能试玩一关！开通后面关卡请点击确定以激活后面关卡。");
 		builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
 			public void onClick(DialogInterface dialog, int which) {
 				GameInterface.doBilling(true, false, "000",
 						new GameInterface.BillingCallback() {
 							public void onUserOperCancel() {
 								if(index == 2)
 								{
 									Render.myRender.setMenu(0, true);
 								}
 								else if(index ==1)
 								{
 									com.jalrorel.game.artofwar2.s1.Render.myRender.setMenu(0, true);
 								}
 							}

 							public void onBillingSuccess() {
 								// Only success sets the activation flag to true. Cancel and
 								// failure return to menu 0 instead.
 								GameInterface.setActivateFlag("000", true);
 							}

 							public void onBillingFail() {
 								GameInterface.setActivateFlag("000", false);
 								if(index == 2)
 								{
 									Render.myRender.setMenu(0, true);
 								}
 								else if(index ==1)
 								{
 									com.jalrorel.game.artofwar2.s1.Render.myRender.setMenu(0, true);
 								}
 							}
 						});
 			}
 		});
 		builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {
 			public void onClick(DialogInterface dialog, int which) {
 				if(index == 2)
 				{
 					Render.myRender.setMenu(0, true);
 				}
 				else if(index ==1)
 				{
 					com.jalrorel.game.artofwar2.s1.Render.myRender.setMenu(0, true);
 				}
 				// Declining also returns to menu 0 before the dialog closes.
 				dialog.cancel();
 			}
 		}).show();
 	}
}
