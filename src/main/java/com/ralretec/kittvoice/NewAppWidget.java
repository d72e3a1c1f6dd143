/*
 * Runs a home-screen widget with five slots, each an icon and a label bound to a command stored in
 * preferences under "cmd1" to "cmd5". A command is a type prefix (call, web or app) followed by a
 * body after "@@@". onUpdate and onReceive both rebuild the shared views from those five keys, and
 * every icon and label carries a broadcast back to this provider whose action names its slot. When
 * onReceive gets such an action it runs that slot's command: it dials the body as a code ending in
 * "#", opens it as an http address, or launches the app that GlobalDetails.appset maps it to. A
 * slot with no command opens Spalsh instead.
 */
package com.ralretec.kittvoice;

import android.Manifest;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.util.regex.Pattern;

public class NewAppWidget extends AppWidgetProvider {

    /**
     * onUpdate and onReceive each build this RemoteViews afresh, so whichever ran last decides what
     * every widget instance shows.
     */
    private static RemoteViews views;

    /**
     * Builds the tap action for one slot as a broadcast to this same provider, with the slot code
     * as its action. All of them share request code 0 and no flags. PendingIntents whose Intents
     * differ in action are distinct, so "op1" to "op5" never overwrite each other, and onReceive
     * tells the slots apart by getAction.
     */
    private PendingIntent getPendI(Context context, String code) {
        Intent intent = new Intent(context, getClass());
        intent.setAction(code);
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // One RemoteViews is filled for all instances. Nothing below depends on appWidgetId, so
        // every widget gets the same five slots.
        views = new RemoteViews(context.getPackageName(), R.layout.new_app_widget);
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            views.setOnClickPendingIntent(R.id.opi_1, getPendI(context, "op1"));
            views.setOnClickPendingIntent(R.id.opi_2, getPendI(context, "op2"));
            views.setOnClickPendingIntent(R.id.opi_3, getPendI(context, "op3"));
            views.setOnClickPendingIntent(R.id.opi_4, getPendI(context, "op4"));
            views.setOnClickPendingIntent(R.id.opi_5, getPendI(context, "op5"));
            views.setOnClickPendingIntent(R.id.op1_txt, getPendI(context, "op1"));
            views.setOnClickPendingIntent(R.id.op2_txt, getPendI(context, "op2"));
            views.setOnClickPendingIntent(R.id.op3_txt, getPendI(context, "op3"));
            views.setOnClickPendingIntent(R.id.op4_txt, getPendI(context, "op4"));
            views.setOnClickPendingIntent(R.id.op5_txt, getPendI(context, "op5"));
            // Default icons are set before the stored commands are read. A slot with no "cmdN", or
            // with an unrecognised type prefix, keeps this icon and the layout's label.
            views.setImageViewResource(R.id.opi_1, R.drawable.ussd);
            views.setImageViewResource(R.id.opi_2, R.drawable.ussd);
            views.setImageViewResource(R.id.opi_3, R.drawable.ussd);
            views.setImageViewResource(R.id.opi_4, R.drawable.got_vip);
            views.setImageViewResource(R.id.opi_5, R.drawable.got_vip);

            //Option 1
            String cmd = LocalSt.getSP(context).getString("cmd1", null);
            // A null value means slot 1 has no stored command, so it keeps the defaults set above.
            if (cmd != null) {
                // Only the prefix is tested, in the order call, web, app. A value that matches
                // none of them leaves the slot as it is.
                if (cmd.startsWith("call")) {
                    // The body is whatever follows the first "@@@", taken as a literal separator.
                    // For "call@@@*123" the split gives ["call", "*123"], so the label reads
                    // "*123#", the same string dailNumber later dials. A value with no "@@@", or
                    // with nothing after it, gives a one-element array, and index 1 then throws.
                    String cmd_body = cmd.split(Pattern.quote("@@@"))[1];
                    views.setTextViewText(R.id.op1_txt, cmd_body + "#");
                    views.setImageViewResource(R.id.opi_1, R.drawable.ussd);
                } else if (cmd.startsWith("web")) {
                    String cmd_body = cmd.split(Pattern.quote("@@@"))[1];
                    views.setTextViewText(R.id.op1_txt, cmd_body);
                    views.setImageViewResource(R.id.opi_1, R.drawable.globe);
                } else if (cmd.startsWith("app")) {
                    String cmd_body = cmd.split(Pattern.quote("@@@"))[1];
                    // The body is the key under which GlobalDetails.appset holds the app's
                    // ResolveInfo. If the key is absent, the slot still gets the app icon, but its
                    // label reads "App not found".
                    if (GlobalDetails.appset.get(cmd_body) != null) {
                        views.setTextViewText(R.id.op1_txt, cmd_body);
                        views.setImageViewResource(R.id.opi_1, R.drawable.app);
                    } else {
                        views.setTextViewText(R.id.op1_txt, "App not found");
                        views.setImageViewResource(R.id.opi_1, R.drawable.app);
                    }
                }
            }

            //Option 2
            String cmd2 = LocalSt.getSP(context).getString("cmd2", null);
            // Slots 2 to 5 repeat slot 1's parsing, each with its own key and its own opi_N and
            // opN_txt views. A change to the command format must be made in all five blocks here
            // and again in onReceive.
            if (cmd2 != null) {
                if (cmd2.startsWith("call")) {
                    String cmd_body = cmd2.split(Pattern.quote("@@@"))[1];
                    views.setTextViewText(R.id.op2_txt, cmd_body + "#");
                    views.setImageViewResource(R.id.opi_2, R.drawable.ussd);
                } else if (cmd2.startsWith("web")) {
                    String cmd_body = cmd2.split(Pattern.quote("@@@"))[1];
                    views.setTextViewText(R.id.op2_txt, cmd_body);
                    views.setImageViewResource(R.id.opi_2, R.drawable.globe);
                } else if (cmd2.startsWith("app")) {
                    String cmd_body = cmd2.split(Pattern.quote("@@@"))[1];
                    if (GlobalDetails.appset.get(cmd_body) != null) {
                        views.setTextViewText(R.id.op2_txt, cmd2.split(Pattern.quote("@@@"))[1]);
                        views.setImageViewResource(R.id.opi_2, R.drawable.app);
                    } else {
                        views.setTextViewText(R.id.op2_txt, "App not found");
                        views.setImageViewResource(R.id.opi_2, R.drawable.app);
                    }
                }
            }

            //Option 3
            String cmd3 = LocalSt.getSP(context).getString("cmd3", null);
            if (cmd3 != null) {
                if (cmd3.startsWith("call")) {
                    String cmd_body = cmd3.split(Pattern.quote("@@@"))[1];
                    views.setTextViewText(R.id.op3_txt, cmd_body + "#");
                    views.setImageViewResource(R.id.opi_3, R.drawable.ussd);
                } else if (cmd3.startsWith("web")) {
                    String cmd_body = cmd3.split(Pattern.quote("@@@"))[1];
                    views.setTextViewText(R.id.op3_txt, cmd_body);
                    views.setImageViewResource(R.id.opi_3, R.drawable.globe);
                } else if (cmd3.startsWith("app")) {
                    String cmd_body = cmd3.split(Pattern.quote("@@@"))[1];
                    if (GlobalDetails.appset.get(cmd_body) != null) {
                        views.setTextViewText(R.id.op3_txt, cmd3.split(Pattern.quote("@@@"))[1]);
                        views.setImageViewResource(R.id.opi_3, R.drawable.app);
                    } else {
                        views.setTextViewText(R.id.op3_txt, "App not found");
                        views.setImageViewResource(R.id.opi_3, R.drawable.app);
                    }
                }
            }

            //Option 4
            String cmd4 = LocalSt.getSP(context).getString("cmd4", null);
            if (cmd4 != null) {
                if (cmd4.startsWith("call")) {
                    String cmd_body = cmd4.split(Pattern.quote("@@@"))[1];
                    views.setTextViewText(R.id.op4_txt, cmd_body + "#");
                    views.setImageViewResource(R.id.opi_4, R.drawable.ussd);
                } else if (cmd4.startsWith("web")) {
                    String cmd_body = cmd4.split(Pattern.quote("@@@"))[1];
                    views.setTextViewText(R.id.op4_txt, cmd_body);
                    views.setImageViewResource(R.id.opi_4, R.drawable.globe);
                } else if (cmd4.startsWith("app")) {
                    String cmd_body = cmd4.split(Pattern.quote("@@@"))[1];
                    if (GlobalDetails.appset.get(cmd_body) != null) {
                        views.setTextViewText(R.id.op4_txt, cmd4.split(Pattern.quote("@@@"))[1]);
                        views.setImageViewResource(R.id.opi_4, R.drawable.app);
                    } else {
                        views.setTextViewText(R.id.op4_txt, "App not found");
                        views.setImageViewResource(R.id.opi_4, R.drawable.app);
                    }
                }
            }

            //Option 5
            String cmd5 = LocalSt.getSP(context).getString("cmd5", null);
            if (cmd5 != null) {
                if (cmd5.startsWith("call")) {
                    String cmd_body = cmd5.split(Pattern.quote("@@@"))[1];
                    views.setTextViewText(R.id.op5_txt, cmd_body + "#");
                    views.setImageViewResource(R.id.opi_5, R.drawable.ussd);
                } else if (cmd5.startsWith("web")) {
                    String cmd_body = cmd5.split(Pattern.quote("@@@"))[1];
                    views.setTextViewText(R.id.op5_txt, cmd_body);
                    views.setImageViewResource(R.id.opi_5, R.drawable.globe);
                } else if (cmd5.startsWith("app")) {
                    String cmd_body = cmd5.split(Pattern.quote("@@@"))[1];
                    if (GlobalDetails.appset.get(cmd_body) != null) {
                        views.setTextViewText(R.id.op5_txt, cmd5.split(Pattern.quote("@@@"))[1]);
                        views.setImageViewResource(R.id.opi_5, R.drawable.app);
                    } else {
                        views.setTextViewText(R.id.op5_txt, "App not found");
                        views.setImageViewResource(R.id.opi_5, R.drawable.app);
                    }
                }
            }
            // Pushes the same views to each listed instance in turn.
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    /**
     * Launches the activity described by resolveInfo as if it were tapped in the launcher. A null
     * resolveInfo (the app is not in GlobalDetails.appset) only shows "App not found".
     */
    public void openApp(ResolveInfo resolveInfo, Context context) {
        if (resolveInfo == null) {
            Toast.makeText(context, "App not found", Toast.LENGTH_SHORT).show();
            return;
        }
        ActivityInfo activity = resolveInfo.activityInfo;
        // The component is the exact activity recorded in the ResolveInfo: its application's
        // package plus the activity class name.
        ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
        // ACTION_MAIN with CATEGORY_LAUNCHER mirrors a launcher tap. NEW_TASK is required because
        // this context belongs to the receiver, not to an Activity. RESET_TASK_IF_NEEDED brings
        // any existing task of that app forward in its launch state.
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        i.setComponent(name);
        context.startActivity(i);
    }

    /**
     * Slot data lives in preferences keyed by slot, not by widget id, so adding the first instance
     * needs no setup.
     */
    @Override
    public void onEnabled(Context context) {
    }

    /**
     * For the same reason, removing the last instance leaves the stored commands in place.
     */
    @Override
    public void onDisabled(Context context) {

    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
        }
    }

    /**
     * Dials code as a service code with a trailing "#". From Android 6.0, CALL_PHONE is a runtime
     * permission, so without it the method only shows a toast built from GlobalDetails.myname and
     * nothing is dialled. Earlier versions grant the permission at install time and dial straight
     * away.
     */
    private void dailNumber(String code, Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(context, GlobalDetails.myname + ". I need you permission for this task", Toast.LENGTH_SHORT).show();
            } else {
                // "#" is added as "%23" because a bare "#" in a tel: URI would start a fragment
                // and be cut from the number. For example, "*123" becomes "tel:*123%23".
                code += Uri.encode("#");
                // ACTION_CALL places the call without a confirmation screen. NEW_TASK is required
                // when starting an activity from a non-Activity context.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + code)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } else {
            code += Uri.encode("#");
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + code)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        // The base class routes the standard widget broadcasts, such as updates, to onUpdate and
        // the other callbacks above. The slot actions "op1" to "op5" pass through it unhandled and
        // are dealt with below.
        super.onReceive(context, intent);
        // These views replace every widget's, so they carry the slots' click intents too.
        views = new RemoteViews(context.getPackageName(), R.layout.new_app_widget);
        views.setOnClickPendingIntent(R.id.opi_1, getPendI(context, "op1"));
        views.setOnClickPendingIntent(R.id.opi_2, getPendI(context, "op2"));
        views.setOnClickPendingIntent(R.id.opi_3, getPendI(context, "op3"));
        views.setOnClickPendingIntent(R.id.opi_4, getPendI(context, "op4"));
        views.setOnClickPendingIntent(R.id.opi_5, getPendI(context, "op5"));
        views.setOnClickPendingIntent(R.id.op1_txt, getPendI(context, "op1"));
        views.setOnClickPendingIntent(R.id.op2_txt, getPendI(context, "op2"));
        views.setOnClickPendingIntent(R.id.op3_txt, getPendI(context, "op3"));
        views.setOnClickPendingIntent(R.id.op4_txt, getPendI(context, "op4"));
        views.setOnClickPendingIntent(R.id.op5_txt, getPendI(context, "op5"));
        // These defaults differ from onUpdate's, since slots 1 to 3 get add_n here. For an update
        // broadcast, super.onReceive has already run onUpdate, and this method pushes its views
        // last, so an unset slot 1 to 3 ends up showing add_n.
        views.setImageViewResource(R.id.opi_1, R.drawable.add_n);
        views.setImageViewResource(R.id.opi_2, R.drawable.add_n);
        views.setImageViewResource(R.id.opi_3, R.drawable.add_n);
        views.setImageViewResource(R.id.opi_4, R.drawable.got_vip);
        views.setImageViewResource(R.id.opi_5, R.drawable.got_vip);

        //Option 1
        String cmd = LocalSt.getSP(context).getString("cmd1", null);
        // Labels and icons for the five slots are worked out exactly as in onUpdate, so the redraw
        // after a tap shows the current commands.
        if (cmd != null) {
            if (cmd.startsWith("call")) {
                String cmd_body = cmd.split(Pattern.quote("@@@"))[1];
                views.setTextViewText(R.id.op1_txt, cmd_body + "#");
                views.setImageViewResource(R.id.opi_1, R.drawable.ussd);
            } else if (cmd.startsWith("web")) {
                String cmd_body = cmd.split(Pattern.quote("@@@"))[1];
                views.setTextViewText(R.id.op1_txt, cmd_body);
                views.setImageViewResource(R.id.opi_1, R.drawable.globe);
            } else if (cmd.startsWith("app")) {
                String cmd_body = cmd.split(Pattern.quote("@@@"))[1];
                if (GlobalDetails.appset.get(cmd_body) != null) {
                    views.setTextViewText(R.id.op1_txt, cmd_body);
                    views.setImageViewResource(R.id.opi_1, R.drawable.app);
                } else {
                    views.setTextViewText(R.id.op1_txt, "App not found");
                    views.setImageViewResource(R.id.opi_1, R.drawable.app);
                }
            }
        }

        //Option 2
        String cmd2 = LocalSt.getSP(context).getString("cmd2", null);
        // Each later slot repeats the slot 1 parse with its own key. Keep these blocks in step
        // with the matching ones in onUpdate.
        if (cmd2 != null) {
            if (cmd2.startsWith("call")) {
                String cmd_body = cmd2.split(Pattern.quote("@@@"))[1];
                views.setTextViewText(R.id.op2_txt, cmd_body + "#");
                views.setImageViewResource(R.id.opi_2, R.drawable.ussd);
            } else if (cmd2.startsWith("web")) {
                String cmd_body = cmd2.split(Pattern.quote("@@@"))[1];
                views.setTextViewText(R.id.op2_txt, cmd_body);
                views.setImageViewResource(R.id.opi_2, R.drawable.globe);
            } else if (cmd2.startsWith("app")) {
                String cmd_body = cmd2.split(Pattern.quote("@@@"))[1];
                if (GlobalDetails.appset.get(cmd_body) != null) {
                    views.setTextViewText(R.id.op2_txt, cmd2.split(Pattern.quote("@@@"))[1]);
                    views.setImageViewResource(R.id.opi_2, R.drawable.app);
                } else {
                    views.setTextViewText(R.id.op2_txt, "App not found");
                    views.setImageViewResource(R.id.opi_2, R.drawable.app);
                }
            }
        }

        //Option 3
        String cmd3 = LocalSt.getSP(context).getString("cmd3", null);
        if (cmd3 != null) {
            if (cmd3.startsWith("call")) {
                String cmd_body = cmd3.split(Pattern.quote("@@@"))[1];
                views.setTextViewText(R.id.op3_txt, cmd_body + "#");
                views.setImageViewResource(R.id.opi_3, R.drawable.ussd);
            } else if (cmd3.startsWith("web")) {
                String cmd_body = cmd3.split(Pattern.quote("@@@"))[1];
                views.setTextViewText(R.id.op3_txt, cmd_body);
                views.setImageViewResource(R.id.opi_3, R.drawable.globe);
            } else if (cmd3.startsWith("app")) {
                String cmd_body = cmd3.split(Pattern.quote("@@@"))[1];
                if (GlobalDetails.appset.get(cmd_body) != null) {
                    views.setTextViewText(R.id.op3_txt, cmd3.split(Pattern.quote("@@@"))[1]);
                    views.setImageViewResource(R.id.opi_3, R.drawable.app);
                } else {
                    views.setTextViewText(R.id.op3_txt, "App not found");
                    views.setImageViewResource(R.id.opi_3, R.drawable.app);
                }
            }
        }

        //Option 4
        String cmd4 = LocalSt.getSP(context).getString("cmd4", null);
        if (cmd4 != null) {
            if (cmd4.startsWith("call")) {
                String cmd_body = cmd4.split(Pattern.quote("@@@"))[1];
                views.setTextViewText(R.id.op4_txt, cmd_body + "#");
                views.setImageViewResource(R.id.opi_4, R.drawable.ussd);
            } else if (cmd4.startsWith("web")) {
                String cmd_body = cmd4.split(Pattern.quote("@@@"))[1];
                views.setTextViewText(R.id.op4_txt, cmd_body);
                views.setImageViewResource(R.id.opi_4, R.drawable.globe);
            } else if (cmd4.startsWith("app")) {
                String cmd_body = cmd4.split(Pattern.quote("@@@"))[1];
                if (GlobalDetails.appset.get(cmd_body) != null) {
                    views.setTextViewText(R.id.op4_txt, cmd4.split(Pattern.quote("@@@"))[1]);
                    views.setImageViewResource(R.id.opi_4, R.drawable.app);
                } else {
                    views.setTextViewText(R.id.op4_txt, "App not found");
                    views.setImageViewResource(R.id.opi_4, R.drawable.app);
                }
            }
        }

        //Option 5
        String cmd5 = LocalSt.getSP(context).getString("cmd5", null);
        if (cmd5 != null) {
            if (cmd5.startsWith("call")) {
                String cmd_body = cmd5.split(Pattern.quote("@@@"))[1];
                views.setTextViewText(R.id.op5_txt, cmd_body + "#");
                views.setImageViewResource(R.id.opi_5, R.drawable.ussd);
            } else if (cmd5.startsWith("web")) {
                String cmd_body = cmd5.split(Pattern.quote("@@@"))[1];
                views.setTextViewText(R.id.op5_txt, cmd_body);
                views.setImageViewResource(R.id.opi_5, R.drawable.globe);
            } else if (cmd5.startsWith("app")) {
                String cmd_body = cmd5.split(Pattern.quote("@@@"))[1];
                if (GlobalDetails.appset.get(cmd_body) != null) {
                    views.setTextViewText(R.id.op5_txt, cmd5.split(Pattern.quote("@@@"))[1]);
                    views.setImageViewResource(R.id.opi_5, R.drawable.app);
                } else {
                    views.setTextViewText(R.id.op5_txt, "App not found");
                    views.setImageViewResource(R.id.opi_5, R.drawable.app);
                }
            }
        }

        //Options taps
        if (intent.getAction().equals("op1")) {
            // The command is read again from preferences at tap time instead of reusing cmd. The
            // call, web and app prefixes lead to dailNumber, a browser view and openApp
            // respectively.
            String cmd_ = LocalSt.getSP(context).getString("cmd1", null);
            if (cmd_ != null) {
                if (cmd_.startsWith("call")) {
                    String cmd_body = cmd_.split(Pattern.quote("@@@"))[1];
                    // The body goes to dailNumber without "#", and dailNumber appends it, which
                    // matches the "body#" label shown on the slot.
                    dailNumber(cmd_body, context);
                } else if (cmd_.startsWith("web")) {
                    Intent i = new Intent(Intent.ACTION_VIEW).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    String cmd_body = cmd_.split(Pattern.quote("@@@"))[1];
                    i.setData(Uri.parse("http://" + cmd_body));
                    context.startActivity(i);
                } else if (cmd_.startsWith("app")) {
                    String cmd_body = cmd_.split(Pattern.quote("@@@"))[1];
                    // An app name missing from GlobalDetails.appset gives null, and openApp then
                    // only shows "App not found".
                    openApp(GlobalDetails.appset.get(cmd_body), context);
                }
            } else {
                // A slot with no stored command starts Spalsh instead of running anything.
                context.startActivity(new Intent(context, Spalsh.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
        // Slots 2 to 5 handle their taps the same way, each reading its own "cmdN" key.
        if (intent.getAction().equals("op2")) {
            String cmd_ = LocalSt.getSP(context).getString("cmd2", null);
            if (cmd_ != null) {
                if (cmd_.startsWith("call")) {
                    String cmd_body = cmd_.split(Pattern.quote("@@@"))[1];
                    dailNumber(cmd_body, context);
                } else if (cmd_.startsWith("web")) {
                    Intent i = new Intent(Intent.ACTION_VIEW).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    String cmd_body = cmd_.split(Pattern.quote("@@@"))[1];
                    i.setData(Uri.parse("http://" + cmd_body));
                    context.startActivity(i);
                } else if (cmd_.startsWith("app")) {
                    String cmd_body = cmd_.split(Pattern.quote("@@@"))[1];
                    openApp(GlobalDetails.appset.get(cmd_body), context);
                }
            } else {
                context.startActivity(new Intent(context, Spalsh.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
        if (intent.getAction().equals("op3")) {
            String cmd_ = LocalSt.getSP(context).getString("cmd3", null);
            if (cmd_ != null) {
                if (cmd_.startsWith("call")) {
                    String cmd_body = cmd_.split(Pattern.quote("@@@"))[1];
                    dailNumber(cmd_body, context);
                } else if (cmd_.startsWith("web")) {
                    Intent i = new Intent(Intent.ACTION_VIEW).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    String cmd_body = cmd_.split(Pattern.quote("@@@"))[1];
                    i.setData(Uri.parse("http://" + cmd_body));
                    context.startActivity(i);
                } else if (cmd_.startsWith("app")) {
                    String cmd_body = cmd_.split(Pattern.quote("@@@"))[1];
                    openApp(GlobalDetails.appset.get(cmd_body), context);
                }
            } else {
                // Only slot 3 wraps the Spalsh start in a try block, so an exception there is
                // dropped and the widget is still redrawn below.
                try {
                    context.startActivity(new Intent(context, Spalsh.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } catch (Exception e) {
                }
            }
        }
        // Slot 4 follows the same pattern. When it has no command it still shows got_vip, as set
        // above.
        if (intent.getAction().equals("op4")) {
            String cmd_ = LocalSt.getSP(context).getString("cmd4", null);
            if (cmd_ != null) {
                if (cmd_.startsWith("call")) {
                    String cmd_body = cmd_.split(Pattern.quote("@@@"))[1];
                    dailNumber(cmd_body, context);
                } else if (cmd_.startsWith("web")) {
                    Intent i = new Intent(Intent.ACTION_VIEW).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    String cmd_body = cmd_.split(Pattern.quote("@@@"))[1];
                    i.setData(Uri.parse("http://" + cmd_body));
                    context.startActivity(i);
                } else if (cmd_.startsWith("app")) {
                    String cmd_body = cmd_.split(Pattern.quote("@@@"))[1];
                    openApp(GlobalDetails.appset.get(cmd_body), context);
                }
            } else {
                context.startActivity(new Intent(context, Spalsh.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
        // Slot 5 is the last case. An action other than "op1" to "op5" runs none of these blocks.
        if (intent.getAction().equals("op5")) {
            String cmd_ = LocalSt.getSP(context).getString("cmd5", null);
            if (cmd_ != null) {
                if (cmd_.startsWith("call")) {
                    String cmd_body = cmd_.split(Pattern.quote("@@@"))[1];
                    dailNumber(cmd_body, context);
                } else if (cmd_.startsWith("web")) {
                    Intent i = new Intent(Intent.ACTION_VIEW).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    String cmd_body = cmd_.split(Pattern.quote("@@@"))[1];
                    i.setData(Uri.parse("http://" + cmd_body));
                    context.startActivity(i);
                } else if (cmd_.startsWith("app")) {
                    String cmd_body = cmd_.split(Pattern.quote("@@@"))[1];
                    openApp(GlobalDetails.appset.get(cmd_body), context);
                }
            } else {
                context.startActivity(new Intent(context, Spalsh.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
        // Addressing the provider by ComponentName pushes these views to every instance at once.
        // This happens after any command has been started, so each broadcast ends with all widgets
        // redrawn.
        ComponentName name = new ComponentName(context, NewAppWidget.class);
        AppWidgetManager.getInstance(context).updateAppWidget(name, views);
    }
}
