/*
 * Builds a quick-settings panel that slides in over other apps and offers app shortcut buttons,
 * recent apps, sliders for ring volume, media volume, brightness and screen timeout, a bottom row
 * of system actions and media controls. Most state is static and shared through `instance`, which
 * onCreate sets and onPause or the close runnable clear; the static runnables, timer task, service
 * connection and file listener only act while it is non-null. onCreate resolves and caches launch
 * intents and wires every control, onResume aligns the panel, binds hometouchservice and applies
 * the colour theme, and onPause releases everything and finishes, so each opening creates a fresh
 * activity. A shared one-second Timer posts updateClock to the UI thread, which re-reads system
 * settings into the controls.
 */
package com.dalrodor.tryspass;

import static com.dalrodor.tryspass.appsutil.currentBrowserPackageName;
import static com.dalrodor.tryspass.appsutil.currentCameraPackageName;
import static com.dalrodor.tryspass.appsutil.currentEmailPackageName;
import static com.dalrodor.tryspass.appsutil.currentSMSPackageName;
import static com.dalrodor.tryspass.appsutil.currentTelPackageName;
import static com.dalrodor.tryspass.appsutil.getPInfoFromCache;
import static com.dalrodor.tryspass.appsutil.getPInfoFromPackageName;
import static com.dalrodor.tryspass.appsutil.putPInfoToCache;
import static com.dalrodor.tryspass.hometouchutil.getPrefBool;
import static com.dalrodor.tryspass.hometouchutil.getPrefInt;
import static com.dalrodor.tryspass.hometouchutil.getPrefString;
import static com.dalrodor.tryspass.hometouchutil.setPrefString;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.StrictMode;
import android.provider.AlarmClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrodor.tryspass.appsutil.PInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.Format;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class quickset extends Activity {

	/**
	 * Current live panel, or null once it has paused or closed; static code reaches the activity
	 * only through this field and checks it for null first.
	 */
	public static quickset instance;

	/**
	 * Button number (5 to 10) whose long-press popup was opened last; showPopupCommand writes it
	 * and the static file listener reads it to know which button a picked document belongs to.
	 */
	static int custButton=-1;
	/**
	 * Launch intents and icons stay in static fields, so once resolved they survive later panel
	 * openings and onCreate skips the lookup; showPopupCommand clears the calc, calendar and
	 * settings ones on reset so they are resolved again.
	 */
	static Intent smsIntent = null;
	static Intent mailIntent = null;
	/**
	 * Starts as the set-alarm intent, so on devices at or below JELLY_BEAN_MR2 both tap and
	 * long-press on the clock open the set-alarm screen; onCreate swaps it for the show-alarms
	 * intent on newer devices.
	 */
	private static Intent showAlarmsIntent = new Intent(AlarmClock.ACTION_SET_ALARM);
	private final static Intent setAlarmIntent = new Intent(AlarmClock.ACTION_SET_ALARM);

	static Intent browserIntent = null;
	static Intent telIntent = null;
	private static Intent calcIntent = null;
	private static Intent calendarIntent = null;
	private static Intent settingIntent = null;
	static Intent cameraIntent = null;

	static Drawable smsIcon = null;
	static Drawable mailIcon = null;
	static Drawable browserIcon = null;
	static Drawable telIcon = null;
	private static Drawable calcIcon = null;
	private static Drawable calendarIcon = null;
	private static Drawable settingIcon = null;

	/**
	 * Labels are filled lazily by showPopupCommand from string resources; position 0, 1 and 2 are
	 * also the command numbers handled there (pick app, document shortcut, reset), and each pairs
	 * with the icon at the same index below.
	 */
	public static final String[] commandsPopupItems={ null, null, null };
	private static final int[] commandsPopupIconIds={ R.drawable.application, R.drawable.document, R.drawable.reset };


	/**
	 * Kept in its own method carrying the KITKAT target annotation, and onCreate only calls it
	 * behind an SDK check.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	void setShowAlarmIntent() {
		showAlarmsIntent=new Intent(AlarmClock.ACTION_SHOW_ALARMS);
	}


	/**
	 * Resolves, caches and wires every control of the panel, collecting the packages already shown
	 * on fixed buttons so the recent-apps row does not repeat them, then starts the shared clock
	 * timer and loads the show/hide animations.
	 */
	@SuppressLint({ "SimpleDateFormat", "NewApi" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On API 23 and above the flashlight icon follows the system torch state through a
		// CameraManager callback instead of the bound service.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
			registerTorchCallback();
		}

		if(Build.VERSION.SDK_INT>Build.VERSION_CODES.JELLY_BEAN_MR2) {
			setShowAlarmIntent();
		}
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			try {
				Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
				m.invoke(null);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}

		// Filled with the package of each shortcut shown below and later the default launcher,
		// then handed to getTopPackages so recent-app buttons skip them.
		ArrayList<String> excludedPackages = new ArrayList<String>();
		ArrayList<String> includedPackages = new ArrayList<String>();

		setContentView(R.layout.activity_quickset);
		// Set before the listeners and lookups below because they call through `instance`.
		instance=quickset.this;

		// A tap on the dimmed area outside the panel hides it with the closing animation and then
		// finishes the activity via the close runnable.
		findViewById(R.id.layout).setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					runAnim(false, true, false);
				}
			});

		inflater = (LayoutInflater) instance.getSystemService(LAYOUT_INFLATER_SERVICE);

		dateFormat=DateFormat.getDateFormat(instance);
		timeFormat=DateFormat.getTimeFormat(instance);

		quicksetpanel=(LinearLayout)findViewById(R.id.quicksetPanel);
		// Consuming every touch on the panel itself stops taps inside it from reaching the root
		// layout's click listener, which would close the panel.
		quicksetpanel.setOnTouchListener(new View.OnTouchListener() {			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return true;
			}
		});

		myServiceIntent =  new Intent(quickset.this, hometouchservice.class);

		txtTime=(TextView)findViewById(R.id.txtTime);
		// Tap opens the alarm list (or set-alarm on older devices, see showAlarmsIntent);
		// long-press always opens set-alarm.
		txtTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(showAlarmsIntent);
			}
		});
		txtTime.setOnLongClickListener(new View.OnLongClickListener() {			
			@Override
			public boolean onLongClick(View arg0) {
				startActivity(setAlarmIntent);
				return true;
			}
		});

		excludedPackages.clear();

		// With this preference off, none of the ten shortcut buttons is set up and the strip
		// holding them is hidden at the else branch further down.
		if(getPrefBool(instance, "showBasicAppOnQuickset", true)) {
		PInfo p=null;

		btnSMS = (ImageButton)findViewById(R.id.btnSMS);


		// Resolution order: cached PInfo for the saved SMS package, then a package-manager lookup
		// of that name, else the first activity answering an ACTION_VIEW "sms:" query, whose
		// package is saved as the new preference and cached so the next opening finds it in the
		// first step.
		if(smsIntent==null) {
			p=getPInfoFromCache(currentSMSPackageName);
			if(p==null&&!currentSMSPackageName.isEmpty()) {
				p=getPInfoFromPackageName(instance, currentSMSPackageName);
			}
			if(p!=null) {
				smsIntent=p.lauchIntent;
				smsIcon=p.icon;
			} else {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"));
				List<ResolveInfo> activities = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

				if(activities!=null&&activities.size()>0&&activities.get(0)!=null) {
					currentSMSPackageName=activities.get(0).activityInfo.packageName;
					setPrefString(instance, "currentSMSPackageName", currentSMSPackageName);

					p=getPInfoFromPackageName(instance, currentSMSPackageName);
					if(p!=null&&p.lauchIntent!=null) {
						smsIntent=p.lauchIntent;
						smsIcon=p.icon;

						putPInfoToCache(instance, p);
					}
				}
			}
		}


		// A button whose intent could not be found is hidden instead; clearing the icon's callback
		// right after setImageDrawable stops the static Drawable from holding this activity's
		// button once the panel is gone.
		if(smsIntent!=null) {
			btnSMS.setImageDrawable(smsIcon);
			smsIcon.setCallback(null);
			excludedPackages.add(smsIntent.getPackage());
			btnSMS.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The flag is added on each click because the activity may be started from a
					// non-activity task; re-adding an existing flag changes nothing.
					smsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(smsIntent);
				}
			});
		} else {
			btnSMS.setVisibility(View.GONE);
		}

		// Long-press opens the app picker with APP_TYPE "sms"; the choice is stored by that
		// screen, and this panel only sees it on a later opening.
		btnSMS.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				startActivity(new Intent(instance, apppick.class).putExtra("APP_TYPE", "sms").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				return true;
			}
		});


		btnMail = (ImageButton)findViewById(R.id.btnMail);


		if(mailIntent==null) {
			p=getPInfoFromCache(currentEmailPackageName);
			if(p==null&&!currentEmailPackageName.isEmpty()) {
				p=getPInfoFromPackageName(instance, currentEmailPackageName);
			}
			if(p!=null) {
				mailIntent=p.lauchIntent;
				mailIcon=p.icon;
			} else {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto://"));
				List<ResolveInfo> activities = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

				if(activities!=null&&activities.size()>0&&activities.get(0)!=null) {
					currentEmailPackageName=activities.get(0).activityInfo.packageName;
					setPrefString(instance, "currentEmailPackageName", currentEmailPackageName);

					p=getPInfoFromPackageName(instance, currentEmailPackageName);
					if(p!=null&&p.lauchIntent!=null) {
						mailIntent=p.lauchIntent;
						mailIcon=p.icon;

						putPInfoToCache(instance, p);
					}
				}
			}
		}


		if(mailIntent!=null) {
			btnMail.setImageDrawable(mailIcon);
			mailIcon.setCallback(null);
			excludedPackages.add(mailIntent.getPackage());
			btnMail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					mailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(mailIntent);
				}
			});
		} else {
			btnMail.setVisibility(View.GONE);
		}

		btnMail.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				startActivity(new Intent(instance, apppick.class).putExtra("APP_TYPE", "email").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				return true;
			}
		});


		btnBrowser = (ImageButton)findViewById(R.id.btnBrowser);


		if(browserIntent==null) {
			p=getPInfoFromCache(currentBrowserPackageName);
			if(p==null&&!currentBrowserPackageName.isEmpty()) {
				p=getPInfoFromPackageName(instance, currentBrowserPackageName);
			}
			if(p!=null) {
				browserIntent=p.lauchIntent;
				browserIcon=p.icon;
			} else {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
				List<ResolveInfo> activities = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

				if(activities!=null&&activities.size()>0&&activities.get(0)!=null) {
					currentBrowserPackageName=activities.get(0).activityInfo.packageName;
					setPrefString(instance, "currentBrowserPackageName", currentBrowserPackageName);

					p=getPInfoFromPackageName(instance, currentBrowserPackageName);
					if(p!=null&&p.lauchIntent!=null) {
						browserIntent=p.lauchIntent;
						browserIcon=p.icon;

						putPInfoToCache(instance, p);
					}
				}
			}
		}


		if(browserIntent!=null) {
			btnBrowser.setImageDrawable(browserIcon);
			browserIcon.setCallback(null);
			excludedPackages.add(browserIntent.getPackage());
			btnBrowser.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(browserIntent);
				}
			});
		} else {
			btnBrowser.setVisibility(View.GONE);
		}

		btnBrowser.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				startActivity(new Intent(instance, apppick.class).putExtra("APP_TYPE", "browser").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				return true;
			}
		});

		btnTel = (ImageButton)findViewById(R.id.btnTel);


		// A saved name equal to the generaldialer marker means the plain dialer was chosen before,
		// so the package lookup is skipped and the fallback branch runs.
		if(telIntent==null) {
			p=getPInfoFromCache(currentTelPackageName);
			if(p==null&&!currentTelPackageName.isEmpty()&&!currentTelPackageName.equals("com.dalrodor.tryspass.generaldialer")) {
				p=getPInfoFromPackageName(instance, currentTelPackageName);
			}
			if(p!=null) {
				telIntent=p.lauchIntent;
				telIcon=p.icon;
			} else {
				// Fallback: a bare ACTION_DIAL intent with the bundled ringvolume icon, cached as
				// a PInfo under the marker name so the next opening can take it from the cache.
				currentTelPackageName="com.dalrodor.tryspass.generaldialer";
				setPrefString(instance, "currentTelPackageName", currentTelPackageName);

				telIntent = new Intent(Intent.ACTION_DIAL);
				telIcon = getResources().getDrawable(R.drawable.ringvolume);
				p=new PInfo();
				p.pkgname=currentTelPackageName;
				p.lauchIntent=telIntent;
				p.icon=telIcon;
				putPInfoToCache(instance, p);
			}
		}


		if(telIntent!=null) {
			btnTel.setImageDrawable(telIcon);
			telIcon.setCallback(null);
			excludedPackages.add(telIntent.getPackage());
			btnTel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					telIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(telIntent);
				}
			});
		} else {
			btnTel.setVisibility(View.GONE);
		}

		btnTel.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				startActivity(new Intent(instance, apppick.class).putExtra("APP_TYPE", "tel").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				return true;
			}
		});


		// Each of buttons 5 to 10 picks its action by priority: a document shortcut path
		// (cusDocumentN) first, then a custom app package (cusAppPackageBtnN), then the button's
		// built-in default.
		btnCalc = (ImageButton)findViewById(R.id.btnCalc);

		final String cusDocumentBtn5 = getPrefString(this, "cusDocument5", "");
		if (!cusDocumentBtn5.equals("")) {
			try {
				// The icon was written as "5.png" by assignShortcut; if reading it throws, the
				// exception is swallowed and the button keeps its layout image.
				File dir = new File(getExternalFilesDir(null).getPath() + File.separator + "HomeTouch_icons");
				File file = new File(dir, "5.png");
				Drawable img = BitmapDrawable.createFromPath(file.getAbsolutePath());
				btnCalc.setImageDrawable(img);
			} catch (Exception e) {

			}
			btnCalc.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// MIME type comes from the text after the last dot, lower-cased:
					// "/docs/Report.PDF" gives "pdf", which MimeTypeMap maps to "application/pdf";
					// when both lookups fail, or the path has no dot and mimeType stays "", the
					// intent carries only the URI and the system chooses by URI.
					String mimeType = "";
					if(cusDocumentBtn5.indexOf(".") >= 0) {
                        String ext = cusDocumentBtn5.substring(cusDocumentBtn5.lastIndexOf(".") + 1).toLowerCase();

                        mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
                        // fall back to appsutil's own mime type table
                        if (mimeType == null) {
                            ArrayList<String> mimeTypes = appsutil.getMimeTypeModed(ext);
                            if (mimeTypes != null && mimeTypes.size() > 0)
                                mimeType = mimeTypes.get(0);
                        }
					}
					Intent intent = mimeType == null || mimeType.equals("") ?
							new Intent()
									.setAction(Intent.ACTION_VIEW)
									.setData(Uri.fromFile(new File(cusDocumentBtn5)))
									.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
							:
							new Intent()
									.setAction(android.content.Intent.ACTION_VIEW)
									.setDataAndType(Uri.fromFile(new File(cusDocumentBtn5)), mimeType)
									.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			});
		} else {
			// A picked app replaces the default calculator; without a launch intent the button
			// keeps its layout image and gets no click listener.
			final String cusAppPackage = getPrefString(this, "cusAppPackageBtn5", "");
			if (!cusAppPackage.equals("")) {
				final PInfo p5 = getPInfoFromPackageName(this, cusAppPackage);
				if (p5.lauchIntent != null & btnCalc != null) {
					btnCalc.setImageDrawable(p5.icon);
					excludedPackages.add(p5.pkgname);
					btnCalc.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							startActivity(p5.lauchIntent);
						}
					});
				}
			} else {

				// Default: the first entry that getInstalledCalculators returns when asked with
				// limit 1, kept statically until a reset clears calcIntent.
				if(calcIntent==null) {
					ArrayList<PInfo> allInstalledCalculator = appsutil.getInstalledCalculators(instance, 1);
					if(allInstalledCalculator.size()>0&&allInstalledCalculator.get(0).lauchIntent!=null) {
						calcIntent=allInstalledCalculator.get(0).lauchIntent;
						calcIcon=allInstalledCalculator.get(0).icon;
					}
				}

				if(calcIntent!=null) {
					btnCalc.setImageDrawable(calcIcon);
					calcIcon.setCallback(null);
					excludedPackages.add(calcIntent.getPackage());
					btnCalc.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							startActivity(calcIntent);
						}
					});
				} else {
					btnCalc.setVisibility(View.GONE);
				}
			}
		}

		btnCalc.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				showPopupCommand(5);
				return true;
			}
		});

		btnCalendar = (ImageButton)findViewById(R.id.btnCalendar);

		final String cusDocumentBtn6 = getPrefString(this, "cusDocument6", "");
		if (!cusDocumentBtn6.equals("")) {
			try {
				File dir = new File(getExternalFilesDir(null).getPath() + File.separator + "HomeTouch_icons");
				File file = new File(dir, "6.png");
				Drawable img = BitmapDrawable.createFromPath(file.getAbsolutePath());
				btnCalendar.setImageDrawable(img);
			} catch (Exception e) {

			}
			btnCalendar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					String mimeType = "";
					if(cusDocumentBtn6.indexOf(".") >= 0) {
                        String ext = cusDocumentBtn6.substring(cusDocumentBtn6.lastIndexOf(".") + 1).toLowerCase();

                        mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
                        // fall back to appsutil's own mime type table
                        if (mimeType == null) {
                            ArrayList<String> mimeTypes = appsutil.getMimeTypeModed(ext);
                            if (mimeTypes != null && mimeTypes.size() > 0)
                                mimeType = mimeTypes.get(0);
                        }
					}

					Intent intent = mimeType == null || mimeType.equals("") ?
							new Intent()
									.setAction(Intent.ACTION_VIEW)
									.setData(Uri.fromFile(new File(cusDocumentBtn6)))
									.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
							:
							new Intent()
									.setAction(android.content.Intent.ACTION_VIEW)
									.setDataAndType(Uri.fromFile(new File(cusDocumentBtn6)), mimeType)
									.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			});

		} else {
			final String cusAppPackage = getPrefString(this, "cusAppPackageBtn6", "");

			if (!cusAppPackage.equals("")) {
				final PInfo p6 = getPInfoFromPackageName(this, cusAppPackage);
				if (p6.lauchIntent != null & btnCalendar != null) {
					btnCalendar.setImageDrawable(p6.icon);
					excludedPackages.add(p6.pkgname);
					btnCalendar.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							startActivity(p6.lauchIntent);
						}
					});
				}
			} else {
				// The calendar app is cached in PInfoCache under the fixed key "calendar" rather
				// than a package name, found by resolving the MAIN activity of the APP_CALENDAR
				// category.
				if(calendarIntent==null)   {
					p = null;
					if (appsutil.PInfoCache.containsKey("calendar")) {
						p = appsutil.PInfoCache.get("calendar");
					}
					if (p != null && p.lauchIntent != null) {
						calendarIntent = p.lauchIntent;
						calendarIcon = p.icon;
					} else {
						Intent intent = new Intent(Intent.ACTION_MAIN);
						intent.addCategory(Intent.CATEGORY_APP_CALENDAR);
						final ResolveInfo mInfo = getPackageManager().resolveActivity(intent, 0);
						if (mInfo != null) {
							p = appsutil.getPInfoFromPackageName(instance, mInfo.activityInfo.packageName);
							if (p != null && p.lauchIntent != null) {
								calendarIntent = p.lauchIntent;
								calendarIcon = p.icon;

								appsutil.PInfoCache.put("calendar", p);
							}
						}
					}
				}

				if(calendarIntent!=null) {
					btnCalendar.setImageDrawable(calendarIcon);
					calendarIcon.setCallback(null);
					excludedPackages.add(calendarIntent.getPackage());
					btnCalendar.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							startActivity(calendarIntent);
						}
					});
				} else {
					btnCalendar.setVisibility(View.GONE);
				}
			}
		}

		btnCalendar.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				showPopupCommand(6);
				return true;
			}
		});

		btnHomeTouch = (ImageButton) findViewById(R.id.btnHomeTouch);

		final String cusDocumentBtn7 = getPrefString(this, "cusDocument7", "");
		if (!cusDocumentBtn7.equals("")) {
			try {
				File dir = new File(getExternalFilesDir(null).getPath() + File.separator + "HomeTouch_icons");
				File file = new File(dir, "7.png");
				Drawable img = BitmapDrawable.createFromPath(file.getAbsolutePath());
				btnHomeTouch.setImageDrawable(img);
			} catch (Exception e) {

			}
			btnHomeTouch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					String mimeType = "";
					if(cusDocumentBtn7.indexOf(".") >= 0) {
                        String ext = cusDocumentBtn7.substring(cusDocumentBtn7.lastIndexOf(".") + 1).toLowerCase();

                        mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
                        // fall back to appsutil's own mime type table
                        if (mimeType == null) {
                            ArrayList<String> mimeTypes = appsutil.getMimeTypeModed(ext);
                            if (mimeTypes != null && mimeTypes.size() > 0)
                                mimeType = mimeTypes.get(0);
                        }
					}
					Intent intent = mimeType == null || mimeType.equals("") ?
							new Intent()
									.setAction(Intent.ACTION_VIEW)
									.setData(Uri.fromFile(new File(cusDocumentBtn7)))
									.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
							:
							new Intent()
									.setAction(android.content.Intent.ACTION_VIEW)
									.setDataAndType(Uri.fromFile(new File(cusDocumentBtn7)), mimeType)
									.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			});

		} else {
			final String cusAppPackage = getPrefString(this, "cusAppPackageBtn7", "");

			if (!cusAppPackage.equals("")) {
				final PInfo p7 = getPInfoFromPackageName(this, cusAppPackage);
				if (p7.lauchIntent != null & btnHomeTouch != null) {
					btnHomeTouch.setImageDrawable(p7.icon);
					excludedPackages.add(p7.pkgname);
					btnHomeTouch.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							startActivity(p7.lauchIntent);
						}
					});
				}
			} else {
				// Default action for button 7 opens this app's tryspass screen, and the app's own
				// package is excluded from the recent row.
				btnHomeTouch.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						startActivity(new Intent(instance, tryspass.class));
					}
				});
				excludedPackages.add("com.dalrodor.tryspass");
			}

		}

		btnHomeTouch.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				showPopupCommand(7);
				return true;
			}
		});

		btnSetting = (ImageButton) findViewById(R.id.btnSetting);

		final String cusDocumentBtn8 = getPrefString(this, "cusDocument8", "");
		if (!cusDocumentBtn8.equals("")) {
			try {
				File dir = new File(getExternalFilesDir(null).getPath() + File.separator + "HomeTouch_icons");
				File file = new File(dir, "8.png");
				Drawable img = BitmapDrawable.createFromPath(file.getAbsolutePath());
				btnSetting.setImageDrawable(img);
			} catch (Exception e) {

			}
			btnSetting.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					String mimeType = "";
					if(cusDocumentBtn8.indexOf(".") >= 0) {
                        String ext = cusDocumentBtn8.substring(cusDocumentBtn8.lastIndexOf(".") + 1).toLowerCase();

                        mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
                        // fall back to appsutil's own mime type table
                        if (mimeType == null) {
                            ArrayList<String> mimeTypes = appsutil.getMimeTypeModed(ext);
                            if (mimeTypes != null && mimeTypes.size() > 0)
                                mimeType = mimeTypes.get(0);
                        }
					}
					Intent intent = mimeType == null || mimeType.equals("") ?
							new Intent()
									.setAction(Intent.ACTION_VIEW)
									.setData(Uri.fromFile(new File(cusDocumentBtn8)))
									.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
							:
							new Intent()
									.setAction(android.content.Intent.ACTION_VIEW)
									.setDataAndType(Uri.fromFile(new File(cusDocumentBtn8)), mimeType)
									.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			});

		} else {
			final String cusAppPackage = getPrefString(this, "cusAppPackageBtn8", "");

			if (!cusAppPackage.equals("")) {
				final PInfo p8 = getPInfoFromPackageName(this, cusAppPackage);
				if (p8.lauchIntent != null & btnSetting != null) {
					btnSetting.setImageDrawable(p8.icon);
					excludedPackages.add(p8.pkgname);
					btnSetting.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							startActivity(p8.lauchIntent);
						}
					});
				}
			} else {

				// Settings is cached under the fixed key "settings" and found by resolving
				// whichever activity answers Settings.ACTION_SETTINGS.
				if(settingIntent==null)   {
					p = null;
					if (appsutil.PInfoCache.containsKey("settings")) {
						p = appsutil.PInfoCache.get("settings");
					}
					if (p != null && p.lauchIntent != null) {
						settingIntent = p.lauchIntent;
						settingIcon = p.icon;
					} else {
						final Intent intent = new Intent(Settings.ACTION_SETTINGS);
						final ResolveInfo mInfo = getPackageManager().resolveActivity(intent, 0);
						if (mInfo != null) {
							p = appsutil.getPInfoFromPackageName(instance, mInfo.activityInfo.packageName);
							if (p != null && p.lauchIntent != null) {
								settingIntent = p.lauchIntent;
								settingIcon = p.icon;

								appsutil.PInfoCache.put("settings", p);
							}
						}
					}

				}

				if(settingIntent!=null) {
					btnSetting.setImageDrawable(settingIcon);
					settingIcon.setCallback(null);
					excludedPackages.add(settingIntent.getPackage());
					btnSetting.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							startActivity(settingIntent);
						}
					});
				} else {
					btnSetting.setVisibility(View.GONE);
				}
			}
		}

		btnSetting.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				showPopupCommand(8);
				return true;
			}
		});

		btnTempException = (ImageButton) findViewById(R.id.btnTempException);

		final String cusDocumentBtn9 = getPrefString(this, "cusDocument9", "");
		if (!cusDocumentBtn9.equals("")) {
			try {
				File dir = new File(getExternalFilesDir(null).getPath() + File.separator + "HomeTouch_icons");
				File file = new File(dir, "9.png");
				Drawable img = BitmapDrawable.createFromPath(file.getAbsolutePath());
				btnTempException.setImageDrawable(img);
			} catch (Exception e) {

			}
			btnTempException.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					String mimeType = "";
					if(cusDocumentBtn9.indexOf(".") >= 0) {
                        String ext = cusDocumentBtn9.substring(cusDocumentBtn9.lastIndexOf(".") + 1).toLowerCase();

                        mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
                        // fall back to appsutil's own mime type table
                        if (mimeType == null) {
                            ArrayList<String> mimeTypes = appsutil.getMimeTypeModed(ext);
                            if (mimeTypes != null && mimeTypes.size() > 0)
                                mimeType = mimeTypes.get(0);
                        }
					}
					Intent intent = mimeType == null || mimeType.equals("") ?
							new Intent()
									.setAction(Intent.ACTION_VIEW)
									.setData(Uri.fromFile(new File(cusDocumentBtn9)))
									.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
							:
							new Intent()
									.setAction(android.content.Intent.ACTION_VIEW)
									.setDataAndType(Uri.fromFile(new File(cusDocumentBtn9)), mimeType)
									.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			});

		} else {
			final String cusAppPackage = getPrefString(this, "cusAppPackageBtn9", "");

			if (!cusAppPackage.equals("")) {
				final PInfo p9 = getPInfoFromPackageName(this, cusAppPackage);
				if (p9.lauchIntent != null & btnTempException != null) {
					btnTempException.setImageDrawable(p9.icon);
					excludedPackages.add(p9.pkgname);
					btnTempException.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							startActivity(p9.lauchIntent);
						}
					});
				}
			} else {
				btnTempException.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Default for button 9 works only while the "scanOn" preference is on; it
						// asks getTopPackages for a single package and, if exactly one comes back,
						// offers a three-minute exception for that app.
						if (getPrefBool(quickset.this, "scanOn", true)) {
							ArrayList<PInfo> topPackages =  appsutil.getTopPackages(quickset.instance, true, 1, true, true);
							if (topPackages.size() == 1) {
								final String nextExcludePakcage=topPackages.get(0).pkgname;
								DialogInterface.OnClickListener onClickListener=new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										switch (which){
											case DialogInterface.BUTTON_POSITIVE:
												// Yes stores the package and a deadline in
												// hometouchservice's static fields: now plus 3 × 60
												// × 1000 = 180000 ms.
												hometouchservice.tempExceptPackage = nextExcludePakcage;
												hometouchservice.tempExceptTill = System.currentTimeMillis() + 3 * 60 * 1000;//3 minutes
												break;

											case DialogInterface.BUTTON_NEGATIVE:
												// No clears the exception only when it currently
												// names this same package, leaving an exception for
												// another app untouched.
												if (TextUtils.equals(hometouchservice.tempExceptPackage, nextExcludePakcage))
													hometouchservice.tempExceptPackage = "";
												break;
										}
									}
								};

								AlertDialog.Builder builder = new AlertDialog.Builder(quickset.this);
								builder.setMessage(getResources().getString(R.string.temporary_except) + topPackages.get(0).appname + getResources().getString(R.string.within_3_minutes_ask))
										.setPositiveButton(getResources().getString(R.string.yes), onClickListener)
										.setNegativeButton(getResources().getString(R.string.no), onClickListener).show();
							}
						} else {
							Toast.makeText(quickset.this, getString(R.string.label_exception_for_fp_only), Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}

		btnTempException.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				showPopupCommand(9);
				return true;
			}
		});

		btnScreenShot = (ImageButton) findViewById(R.id.btnScreenShot);

		final String cusDocumentBtn10 = getPrefString(this, "cusDocument10", "");
		if (!cusDocumentBtn10.equals("")) {
			try {
				File dir = new File(getExternalFilesDir(null).getPath() + File.separator + "HomeTouch_icons");
				File file = new File(dir, "10.png");
				Drawable img = BitmapDrawable.createFromPath(file.getAbsolutePath());
				btnScreenShot.setImageDrawable(img);
			} catch (Exception e) {

			}
			btnScreenShot.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					String mimeType = "";
					if(cusDocumentBtn10.indexOf(".") >= 0) {
                        String ext = cusDocumentBtn10.substring(cusDocumentBtn10.lastIndexOf(".") + 1).toLowerCase();

                        mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
                        // fall back to appsutil's own mime type table
                        if (mimeType == null) {
                            ArrayList<String> mimeTypes = appsutil.getMimeTypeModed(ext);
                            if (mimeTypes != null && mimeTypes.size() > 0)
                                mimeType = mimeTypes.get(0);
                        }
					}
					Intent intent = mimeType == null || mimeType.equals("") ?
							new Intent()
									.setAction(Intent.ACTION_VIEW)
									.setData(Uri.fromFile(new File(cusDocumentBtn10)))
									.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
							:
							new Intent()
									.setAction(android.content.Intent.ACTION_VIEW)
									.setDataAndType(Uri.fromFile(new File(cusDocumentBtn10)), mimeType)
									.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			});

		} else {
			final String cusAppPackage = getPrefString(this, "cusAppPackageBtn10", "");

			if (!cusAppPackage.equals("")) {
				final PInfo p10 = getPInfoFromPackageName(this, cusAppPackage);
				if (p10.lauchIntent != null & btnScreenShot != null) {
					btnScreenShot.setImageDrawable(p10.icon);
					excludedPackages.add(p10.pkgname);
					btnScreenShot.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							startActivity(p10.lauchIntent);
						}
					});
				}
			} else {

				// Below Lollipop the default screenshot button is hidden; from Lollipop up it
				// opens the oscreenshot activity.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
					btnScreenShot.setVisibility(View.GONE);
				} else {
					btnScreenShot.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Intent dsIntent = new Intent(quickset.this, oscreenshot.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(dsIntent);
						}
					});
				}

			}


		}

		btnScreenShot.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				showPopupCommand(10);
				return true;
			}
		});

		findViewById(R.id.stripE).setVisibility(View.VISIBLE);

		} else {

			findViewById(R.id.stripE).setVisibility(View.GONE);
		}

		// The camera button sits outside the optional strip and is always set up; its image stays
		// the one from the layout because no icon is assigned.
		btnCamera=(ImageButton)findViewById(R.id.btnCamera);

		// Same cache, lookup, then query resolution as SMS, using an ACTION_IMAGE_CAPTURE query;
		// with no result the button has no click action but still opens the picker on long-press.
		if(cameraIntent==null) {
			PInfo p=appsutil.getPInfoFromCache(currentCameraPackageName);
			if(p==null&&!currentCameraPackageName.isEmpty()) {
				p=appsutil.getPInfoFromPackageName(instance, currentCameraPackageName);
			}
			if(p!=null) {
				cameraIntent=p.lauchIntent;
			} else {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				List<ResolveInfo> activities = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

				if(activities!=null&&activities.size()>0&&activities.get(0)!=null) {
					currentCameraPackageName=activities.get(0).activityInfo.packageName;
					setPrefString(instance, "currentCameraPackageName", currentCameraPackageName);

					p=appsutil.getPInfoFromPackageName(instance, currentCameraPackageName);
					if(p!=null&&p.lauchIntent!=null) {
						cameraIntent=p.lauchIntent;

						appsutil.putPInfoToCache(instance, p);
					}
				}
			}
		}

		if(cameraIntent!=null) {
			excludedPackages.add(cameraIntent.getPackage());

			btnCamera.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					cameraIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(cameraIntent);
				}
			});
		}

		btnCamera.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				startActivity(new Intent(instance, apppick.class).putExtra("APP_TYPE", "camera").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				return true;
			}
		});

		btnRecentOne=(ImageButton)findViewById(R.id.btnRecentOne);
		btnRecentTwo=(ImageButton)findViewById(R.id.btnRecentTwo);
		btnRecentThree=(ImageButton)findViewById(R.id.btnRecentThree);

		// The home launcher is excluded too, so switching to it never fills a recent slot.
		excludedPackages.add(appsutil.getCurrentDefaultLauncherPackage(quickset.this));

		// The row needs both the preference and a usage-stats registration check; getTopPackages
		// returns at most three apps not in excludedPackages, filling buttons in order, so two
		// results hide only btnRecentThree.
		if(getPrefBool(instance, "showRecentAppOnQuickset", true)&&appsutil.isUSMRegistered(instance)) {

			final ArrayList<PInfo> recents=appsutil.getTopPackages(instance, true, 3, excludedPackages);


			if(recents.size()>=1) {
				btnRecentOne.setImageDrawable(recents.get(0).icon);
				btnRecentOne.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {

						startActivity(recents.get(0).lauchIntent);
					}
				});
			} else {
				btnRecentOne.setVisibility(View.GONE);
			}

			if(recents.size()>=2) {
				btnRecentTwo.setImageDrawable(recents.get(1).icon);
				btnRecentTwo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						startActivity(recents.get(1).lauchIntent);
					}
				});
			} else {
				btnRecentTwo.setVisibility(View.GONE);
			}

			if(recents.size()>=3) {
				btnRecentThree.setImageDrawable(recents.get(2).icon);
				btnRecentThree.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						startActivity(recents.get(2).lauchIntent);
					}
				});
			} else {
				btnRecentThree.setVisibility(View.GONE);
			}
		} else {
			// Without recents the row and both separators around it are hidden.
			findViewById(R.id.recentAppLayout).setVisibility(View.GONE);
			findViewById(R.id.separator).setVisibility(View.GONE);
			findViewById(R.id.separator2).setVisibility(View.GONE);

		}

		if(getPrefBool(instance, "showScreenBrightnessOnQuickset", true)) {
			findViewById(R.id.stripD).setVisibility(View.VISIBLE);

		} else {
			findViewById(R.id.stripD).setVisibility(View.GONE);
		}

		if(getPrefBool(instance, "showDisplayTimeoutOnQuickset", true)) {
			findViewById(R.id.stripG).setVisibility(View.VISIBLE);

		} else {
			findViewById(R.id.stripG).setVisibility(View.GONE);
		}

		createVolumeAndBrightnessControls();
		createBottomRowButtons();
		createMediaPlayerButtons();

		// Timer and flag are static, so the one-second task is scheduled once per process, first
		// run at delay 0; later panels reuse it because the task always reads the current
		// instance.
		if(!timerScheduled) {
			timer.schedule(timerTask, 0, 1000);
			timerScheduled=true;
		}

		// Run directly on the UI thread so the controls show real values as soon as the layout is
		// built.
		updateClock.run();

		// Animations are static but onPause nulls them, so each new panel reloads them here with
		// its own context.
		if(aniup==null) {
			aniup	= AnimationUtils.loadAnimation(this, R.anim.slideup);
		}

		if(anidown==null) {
			anidown	= AnimationUtils.loadAnimation(this, R.anim.slidedown);	
		}

		if(anicontract==null) {
			anicontract	= AnimationUtils.loadAnimation(this, R.anim.contract);	
		}

		if(aniexpand==null) {
			aniexpand	= AnimationUtils.loadAnimation(this, R.anim.expand);	
		}
	}

	/**
	 * Paints the chosen colour theme onto the strips, bottom buttons and lines; it needs the views
	 * wired in onCreate, which is why onResume calls it after onCreate has run.
	 */
	void decorateAfterResume() {
		loadCurrentQSTheme();
		((TextView)findViewById(R.id.txtTime)).setTextColor(currentColorSet.titleTextColor);
		findViewById(R.id.stripA).setBackgroundColor(currentColorSet.titleBackgroundColor);

		findViewById(R.id.stripB).setBackgroundColor(currentColorSet.bodyBackgroundColor);
		findViewById(R.id.stripC).setBackgroundColor(currentColorSet.bodyBackgroundColor);
		findViewById(R.id.stripD).setBackgroundColor(currentColorSet.bodyBackgroundColor);
		findViewById(R.id.stripE).setBackgroundColor(currentColorSet.bodyBackgroundColor);
		findViewById(R.id.stripG).setBackgroundColor(currentColorSet.bodyBackgroundColor);

		findViewById(R.id.stripF).setBackgroundColor(currentColorSet.footBackgroundColor);


		btnFlashLight.setBackgroundColor(currentColorSet.footBackgroundColor);
		btnCamera.setBackgroundColor(currentColorSet.footBackgroundColor);
		btnHome.setBackgroundColor(currentColorSet.footBackgroundColor);
		btnScreenLockOrientation.setBackgroundColor(currentColorSet.footBackgroundColor);
		btnScreenOff.setBackgroundColor(currentColorSet.footBackgroundColor);
		btnRecent.setBackgroundColor(currentColorSet.footBackgroundColor);
		btnBack.setBackgroundColor(currentColorSet.footBackgroundColor);

		findViewById(R.id.separator).setBackgroundColor(currentColorSet.lineColor);
		findViewById(R.id.separator2).setBackgroundColor(currentColorSet.lineColor);
		findViewById(R.id.line1).setBackgroundColor(currentColorSet.lineColor);
		findViewById(R.id.line3).setBackgroundColor(currentColorSet.lineColor);

		setSeekbarThinLines();
	}

	/**
	 * applyDimension returns a float and the cast drops the fraction: 20 dp at density 1.33 gives
	 * 26.6, stored as 26 px, unlike dip_to_px which rounds.
	 */
	private int dip_to_px_truncated(int dip) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, getResources().getDisplayMetrics());
	}

	/**
	 * Builds one 20 dp by 40 dp bitmap holding a stroke at y = 20 dp from x = 20 dp to the
	 * brightness bar's drawable width minus 20 dp, and installs that single BitmapDrawable as the
	 * progress drawable of all four sliders.
	 */
	public void setSeekbarThinLines() {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		int thickness = dip_to_px_truncated(20);
		int height = dip_to_px_truncated(40);
		int stroke = dip_to_px_truncated(2);

		Bitmap bitmap = Bitmap.createBitmap(thickness, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		paint.setStrokeWidth(stroke);
		canvas.drawLine(thickness, thickness, seekBarBrigthness.getProgressDrawable().getIntrinsicWidth() - thickness, thickness, paint);

		BitmapDrawable d = new BitmapDrawable(bitmap);

		// The old bounds are read before the drawable is replaced, and are then reapplied to each
		// bar so the new drawable keeps the old size.
		Rect original = seekBarBrigthness.getProgressDrawable().getBounds();

		seekBarBrigthness.setProgressDrawable(d);
		seekBarBrigthness.getProgressDrawable().setBounds(original);    
		seekBarBrigthness.refreshDrawableState();

		seekBarMediaVolume.setProgressDrawable(d);
		seekBarMediaVolume.getProgressDrawable().setBounds(original);
		seekBarMediaVolume.refreshDrawableState();

		seekBarRingVolume.setProgressDrawable(d);
		seekBarRingVolume.getProgressDrawable().setBounds(original);
		seekBarRingVolume.refreshDrawableState();

		seekBarScreenTimeout.setProgressDrawable(d);	
		seekBarScreenTimeout.getProgressDrawable().setBounds(original);
		seekBarScreenTimeout.refreshDrawableState();
	}

	/**
	 * Wires the ring, media, timeout and brightness rows; each slider writes the system only on
	 * user drags, while updateClock sets their positions every second.
	 */
	void createVolumeAndBrightnessControls() {
		imgRingVolume=(ImageView)findViewById(R.id.imgViewRingVolume);
		imgRingVolume.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				// Tapping the speaker icon jumps ring volume straight to the stream maximum.
				setVolume(true, getMaxVolume(true));
			}
		});

		btnMuteRingVolume=(ImageButton)findViewById(R.id.btnMuteRingVolume);
		btnMuteRingVolume.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				// The button's tag holds the mute state: null means not muted; muting stores the
				// current level (say 5) in the tag and sets 0, and the next tap restores 5 and
				// clears the tag.
				if(btnMuteRingVolume.getTag()==null) {
					btnMuteRingVolume.setTag(getVolume(true));
					setVolume(true, 0);
					btnMuteRingVolume.setImageResource(R.drawable.volumemutedisabled);
				} else {
					setVolume(true, (int)btnMuteRingVolume.getTag());
					btnMuteRingVolume.setTag(null);
					btnMuteRingVolume.setImageResource(R.drawable.volumemuteenabled);
				}
			}
		});

		seekBarRingVolume=(SeekBar)findViewById(R.id.seekBarRingVolume);
		// Max equals the stream's maximum index, so slider positions map one-to-one to volume
		// steps.
		seekBarRingVolume.setMax(getMaxVolume(true));
		seekBarRingVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {			
			@Override
			public void onStopTrackingTouch(SeekBar arg0) {}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {}

			@Override
			public void onProgressChanged(SeekBar arg0, int value, boolean human) {
				// The human check keeps the per-second setProgress from updateClock, which is not
				// from the user, from writing the volume back.
				if(human) setVolume(true, value);
			}
		});

		imgMediaVolume=(ImageView)findViewById(R.id.imgViewMediaVolume);
		imgMediaVolume.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				setVolume(false, getMaxVolume(false));
			}
		});

		btnMuteMediaVolume=(ImageButton)findViewById(R.id.btnMuteMediaVolume);
		btnMuteMediaVolume.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				if(btnMuteMediaVolume.getTag()==null) {
					btnMuteMediaVolume.setTag(getVolume(false));
					setVolume(false, 0);
					btnMuteMediaVolume.setImageResource(R.drawable.volumemutedisabled);
				} else {
					setVolume(false, (int)btnMuteMediaVolume.getTag());
					btnMuteMediaVolume.setTag(null);
					btnMuteMediaVolume.setImageResource(R.drawable.volumemuteenabled);
				}
			}
		});
		seekBarMediaVolume=(SeekBar)findViewById(R.id.seekBarMediaVolume);
		seekBarMediaVolume.setMax(getMaxVolume(false));
		seekBarMediaVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {			
			@Override
			public void onStopTrackingTouch(SeekBar arg0) {}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {}

			@Override
			public void onProgressChanged(SeekBar arg0, int value, boolean human) {
				if(human) setVolume(false, value);
			}
		});

		imgScreenTimeout=(ImageView)findViewById(R.id.imgViewScreenTimeout);

		imgScreenTimeout.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				// Icon tap sets the longest timeout, 1800 s (30 min); tapping the text below sets
				// the shortest, 15 s.
				setScreenTimeoutSecond(1800);
			}
		});

		txtScreenTimeout=(TextView)findViewById(R.id.txtScreenTimeOut);
		txtScreenTimeout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setScreenTimeoutSecond(15);
			}
		});


		seekBarScreenTimeout=(SeekBar)findViewById(R.id.seekBarScreenTimeout);

		seekBarScreenTimeout.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {			
			@Override
			public void onStopTrackingTouch(SeekBar arg0) {}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {}

			@Override
			public void onProgressChanged(SeekBar arg0, int arg1, boolean human) {
				if(human) {
					// The slider works in steps 0 to 6; step 3, for instance, becomes 120 s, which
					// is written to the system and shown as "2'".
					setScreenTimeoutSecond(intScaleToTimeoutSecond(seekBarScreenTimeout.getProgress()));

					txtScreenTimeout.setText(timeoutSecondToString(intScaleToTimeoutSecond(seekBarScreenTimeout.getProgress())));
				}
			}
		});

		imgBrightness=(ImageView)findViewById(R.id.imgViewScreenBrightness);
		imgBrightness.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				// Switches to manual mode first, otherwise the system keeps overriding the value,
				// then sets full brightness 255.
				setBrightnessMode(false);
				btnAutoBrightness.setImageResource(R.drawable.autooff2);
				setBrightness(255);
			}
		});

		btnAutoBrightness=(ImageButton)findViewById(R.id.btnAutoBrightness);
		btnAutoBrightness.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				// Toggles by reading the live system mode, not a cached flag, so it stays right
				// after changes made elsewhere.
				if(isBrightessModeAuto()) {
					setBrightnessMode(false);
					btnAutoBrightness.setImageResource(R.drawable.autooff2);
				} else {
					setBrightnessMode(true);
					btnAutoBrightness.setImageResource(R.drawable.autoon2);
				}
			}
		});

		seekBarBrigthness=(SeekBar)findViewById(R.id.seekBarBrigthness);
		// 255 matches the clamp range in setBrightness, so progress is written unchanged.
		seekBarBrigthness.setMax(255);
		seekBarBrigthness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {			
			@Override
			public void onStopTrackingTouch(SeekBar arg0) {}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {}

			@Override
			public void onProgressChanged(SeekBar arg0, int arg1, boolean human) {
				if(human) {
					// Any drag forces manual mode before the value is applied.
					setBrightnessMode(false);
					btnAutoBrightness.setImageResource(R.drawable.autooff2);
					setBrightness(arg1);
				}
			}
		});
	}

	/**
	 * Wires flashlight, back, recents, home, orientation lock and screen-off; back, recents, home
	 * and screen-off hand their work to the bound hometouchservice and do nothing while it is not
	 * bound.
	 */
	void createBottomRowButtons() {

		btnFlashLight=(ImageButton)findViewById(R.id.btnFlashLight);
		btnFlashLight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// Below API 23 the service drives the flash through the camera, so camera
				// permission is requested first; the request is asynchronous and the toggle below
				// runs right away. From API 23 the torch is switched through CameraManager.
				if(Build.VERSION.SDK_INT<Build.VERSION_CODES.M) {

					ensureCameraPermission();

					if(mService!=null) {
						if(hometouchservice.isFlashOn) {
							mService.turnFlashOff();
						} else {
							mService.turnFlashOn();
						}
					}
				} else {
					toggleFlashLight();
				}
			}
		});

		btnBack = (ImageButton)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(mService!=null) {
					// The panel is closed before the service is asked to go back, with 250 passed
					// as its delay argument.
					closequickset();
					mService.backWeGo(250);
				}
			}
		});

		btnRecent = (ImageButton)findViewById(R.id.btnRecent);

		btnRecent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(mService!=null) {
					mService.openRecentStack();
				}
			}
		});

		btnHome = (ImageButton)findViewById(R.id.btnHome);

		btnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Hides the panel, then 150 ms later the home runnable sends the device home
				// through the service.
				runAnim(false, true, true);
			}
		});

		btnHome.setOnLongClickListener(new View.OnLongClickListener() {			
			@Override
			public boolean onLongClick(View arg0) {
				if(mService!=null) {
					mService.callDeviceAssistance(100);
				}
				return true;
			}
		});

		// Without the accessibility service, back and recents are hidden and home uses the
		// single-button image scaled to fit; with it, the three-button image stretched to fill.
		if(!hometouchaccessibilityservice.isHomeTouchAccessibilityServiceEnabled(instance)) {
			btnBack.setVisibility(View.GONE);
			btnRecent.setVisibility(View.GONE);
			btnHome.setImageDrawable(getResources().getDrawable(R.drawable.homequickset));
			btnHome.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}	else {
			btnBack.setVisibility(View.VISIBLE);
			btnRecent.setVisibility(View.VISIBLE);
			btnHome.setImageDrawable(getResources().getDrawable(R.drawable.homequickset_3b));
			btnHome.setScaleType(ImageView.ScaleType.FIT_XY);
		}

		btnScreenLockOrientation = (ImageButton)findViewById(R.id.btnScreenLockOrientation);
		btnScreenLockOrientation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Needs write-settings permission; otherwise only a toast is shown.
				if(!appsutil.isWriteSettingPermitted(instance)) {
					Toast.makeText(instance, getResources().getString(R.string.write_setting_common_permission_promt), Toast.LENGTH_SHORT).show();
				}	else {
					// Each tap advances a static cycle 0 → 1 → 4 → 0: 0 and 1 lock rotation to
					// that USER_ROTATION value, 4 turns auto-rotate on. The cycle starts from the
					// last tap, not the current system state; cases 2 and 3 are accepted though
					// the cycle never yields them.
					if(currentRotation==0) {
						currentRotation=1;
					} else if(currentRotation==1) {
						currentRotation=4;
					} else  {
						currentRotation=0;
					}
					switch(currentRotation) {
						case 0:
						case 1:
						case 2:
						case 3:
							setDefaultScreenOrientation(false, currentRotation);
							break;
						case 4:
							setDefaultScreenOrientation(true, 0);
							break;
					}
				}
			}});

		btnScreenOff = (ImageButton)findViewById(R.id.btnScreenOff);

		btnScreenOff.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(mService!=null) {
					// Screen-off goes through the service with its screenOffLock setting, and the
					// panel finishes either way.
					mService.setScreenOff(hometouchservice.screenOffLock);
				}

				finish();
			}
		});
	}

	/**
	 * Prev, play/pause and next send music service commands; long-press on any of them opens the
	 * default music player.
	 */
	void createMediaPlayerButtons() {
		btnPrevious = (ImageButton)findViewById(R.id.imgBtnPrevious);
		btnPause = (ImageButton)findViewById(R.id.imgBtnPlayPause);
		btnNext = (ImageButton)findViewById(R.id.imgBtnNext);

		btnPrevious.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				sendMusicCommand(instance, "previous");
			}
		});

		btnPause.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				sendMusicCommand(instance, "togglepause");
			}
		});

		btnNext.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				sendMusicCommand(instance, "next");
			}
		});

		View.OnLongClickListener listener=new View.OnLongClickListener() {			
			@Override
			public boolean onLongClick(View arg0) {
				startActivity(new Intent("android.intent.action.MUSIC_PLAYER").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				return true;
			}
		};

		btnPause.setOnLongClickListener(listener);
		btnNext.setOnLongClickListener(listener);
		btnPrevious.setOnLongClickListener(listener);	
	}

	/**
	 * Broadcasts the command to "com.android.music.musicservicecommand"; for next, previous, play,
	 * or togglepause while nothing plays, it checks again 500 ms later and opens a music player if
	 * audio is still silent, covering the case where no player reacted.
	 */
	public void sendMusicCommand(Context context, String command) {
		Intent i = new Intent("com.android.music.musicservicecommand")
				.putExtra("command", command);

		context.sendBroadcast(i);

		AudioManager am=(AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		isMusicActive=am.isMusicActive();

		if (command.equals("next")
				|| command.equals("previous")
				|| command.equals("play")
				|| (!isMusicActive&&command.equals("togglepause"))) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					AudioManager am=(AudioManager)instance.getSystemService(Context.AUDIO_SERVICE);
					if(!am.isMusicActive()) {
						instance.startActivity(new Intent("android.intent.action.MUSIC_PLAYER")
								.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					}
				}
			}, 500);
		}
	}


	/**
	 * Called each second from updateClock: the button shows pause while audio is active and play
	 * otherwise.
	 */
	private void refreshMusicPlayingControls() {
		AudioManager am=(AudioManager)getSystemService(Context.AUDIO_SERVICE);
		isMusicActive=am.isMusicActive();
		if(btnPause!=null) {
			btnPause.setImageDrawable(isMusicActive?getResources().getDrawable(R.drawable.pause):getResources().getDrawable(R.drawable.play));
		}
	}

	/**
	 * quicksetOn picks show or hide; the animation is slide up/down when vertical alignment is 2
	 * (the default, bottom) and expand/contract otherwise. If quicksetHomeOrNone is set, home or
	 * close follows after 150 ms, e.g. an outside tap passes (false, true, false): slide down,
	 * then finish.
	 */
	private void runAnim(boolean quicksetOn, boolean quicksetHomeOrNone, boolean quicksetToHome) {
		aniTypeUpDown=getPrefInt(this, "quicksetVerticalAlign", 2)==2;
		if(quicksetOn) {
			if(aniTypeUpDown) {
				if(aniup!=null) quicksetpanel.startAnimation(aniup);
			} else {
				if(aniexpand!=null) quicksetpanel.startAnimation(aniexpand);
			}
			quicksetpanel.setVisibility(View.VISIBLE);
		} else {
			if(aniTypeUpDown) {
				if(anidown!=null) quicksetpanel.startAnimation(anidown);
			} else {
				if(anicontract!=null) quicksetpanel.startAnimation(anicontract);
			}
			quicksetpanel.setVisibility(View.GONE);
		}

		if(quicksetHomeOrNone) {
			if(quicksetToHome) {
				handler.postDelayed(home, 150);
			} else {
				handler.postDelayed(close, 150);  
			}
		}
	}

	/**
	 * width ≤ 0 means full screen width, otherwise width in dp; horizontal 0 left, 1 centre,
	 * anything else right; vertical 0 top, 1 centre, anything else bottom, applied as gravity of
	 * the panel inside alignLayout.
	 */
	void setAlignLayout(int width, int horizontal, int vertical) {
		LinearLayout alignLayout = (LinearLayout)findViewById(R.id.alignLayout);
		RelativeLayout.LayoutParams parentParams = width<=0? new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT) :new RelativeLayout.LayoutParams(dip_to_px(width), LayoutParams.MATCH_PARENT);
		parentParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		switch(horizontal) {
			case 0:
				parentParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
				break;
			case 1:
				parentParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
				break;
			case 2:
			default:
				parentParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				break;
		}

		alignLayout.setLayoutParams(parentParams);

		LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);

		switch(vertical) {
			case 0:
				childParams.gravity=Gravity.TOP;
				break;
			case 1:
				childParams.gravity=Gravity.CENTER;
				break;
			case 2:
			default:
				childParams.gravity=Gravity.BOTTOM;
				break;
		}

		quicksetpanel.setLayoutParams(childParams);
	}

	/**
	 * Rounds to nearest: 360 dp at density 2.625 gives 945.0 + 0.5, stored as 945 px.
	 */
	private int dip_to_px(int dp) {
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5);
	}

	/**
	 * Static entry so other components can dismiss the panel; it does nothing when no panel is
	 * alive.
	 */
	public static void closequickset() {
		if(instance!=null) {
			instance.runAnim(false, true, false);
		}
	}

	/**
	 * Each visible start closes the tryspass panel, lays out and animates this one in, binds the
	 * service and reapplies the theme.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		onTop=true;
		tryspass.closetryspass();

		// Without full width the panel is 360 dp wide, positioned by the two alignment preferences
		// (defaults centre and bottom).
		setAlignLayout(getPrefBool(quickset.this, "quicksetFullwidth", true)? 0 : 360 , getPrefInt(quickset.this, "quicksetHozirontalAlign", 1), getPrefInt(quickset.this, "quicksetVerticalAlign", 2));
		runAnim(true, false, false);
		// Binding is skipped when the service is not running, since BIND_AUTO_CREATE would
		// otherwise start it.
		if(isServiceRunning(hometouchservice.class)) {
			doBindService();
		}
		decorateAfterResume();
	}

	/**
	 * The panel does not survive leaving the screen: it releases the camera unless the flash is
	 * lit (releasing would turn it off), closes the file chooser, unbinds, drops its static
	 * references and finishes.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		if(mService!=null) {
			if(!hometouchservice.isFlashOn) {
				mService.releaseCamera();
			}
		}

		if(fileChooserDialog!=null) {
			fileChooserDialog.dismiss();
			fileChooserDialog=null;
		}

		try{
			// unbindService throws when no binding was made, such as when the service was not
			// running in onResume, so the exception is ignored.
			unbindService(mConnection);
		} catch(Exception ignored) {}

		anidown=null;
		aniup=null;
		anicontract=null;
		aniexpand=null;
		instance=null;
		onTop=false;
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the torch callback registered in onCreate; below API 23 the fields are null and
		// the call does nothing.
		unregisterTorchCallback();
	}

	/**
	 * Compares class names against every running service reported by ActivityManager; returns
	 * false when none matches.
	 */
	private boolean isServiceRunning(Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}


	private void doBindService() {
		bindService(myServiceIntent, mConnection, Context.BIND_AUTO_CREATE);
	}

	private static final boolean trySetCallbackNull = true;

	/**
	 * Static so one connection object serves every panel; the service is stored on whichever panel
	 * is current, and if the panel has gone by connection time the binder is simply not kept.
	 */
	private static ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder binder) {

			if(instance!=null) {
				instance.mService = ((hometouchservice.MyBinder) binder).getService();
				instance.mService.fetchSettings();

				// Below API 23 the flash depends on the service's camera handling, which must be
				// initialised before the flashlight button can use it.
				if(Build.VERSION.SDK_INT<Build.VERSION_CODES.M) {
					instance.mService.initFlash();
				}
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			if(instance!=null) {
				instance.mService=null;
			}
		}
	};

	/**
	 * Null until the service connects and again after disconnect; every control that uses it
	 * checks for null first.
	 */
	hometouchservice mService=null;
	Intent myServiceIntent=null;

	private int getVolume(boolean ringOrMedia) {
		AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		return audioManager.getStreamVolume(ringOrMedia?AudioManager.STREAM_RING:AudioManager.STREAM_MUSIC);
	}

	private int getMaxVolume(boolean ringOrMedia) {
		AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		return audioManager.getStreamMaxVolume(ringOrMedia?AudioManager.STREAM_RING:AudioManager.STREAM_MUSIC);	
	}

	private void setVolume(boolean ringOrMedia, int value) {
		AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		audioManager.setStreamVolume(ringOrMedia?AudioManager.STREAM_RING:AudioManager.STREAM_MUSIC, value, 0);	
	}

	/**
	 * Locale-aware date and time formats, refreshed in each onCreate and used by updateClock.
	 */
	@SuppressLint("SimpleDateFormat")
	private static Format dateFormat;
	private static Format timeFormat;
	TextView txtTime;
	@SuppressLint({ "SimpleDateFormat", "NewApi" })
	private static Date now;
	@SuppressLint({ "SimpleDateFormat", "NewApi" })
	private static String dayName;

	ImageView imgRingVolume;
	ImageButton btnMuteRingVolume;
	SeekBar seekBarRingVolume;
	boolean aniTypeUpDown=true;

	/**
	 * Only used from API 23: written by the torch callback and inverted by toggleFlashLight.
	 */
	boolean flashOn=false;

	ImageButton btnScreenOff;
	ImageButton btnRecent;
	ImageButton btnHome;
	ImageButton btnBack;
	ImageButton btnCamera;

	ImageButton btnFlashLight;
	ImageButton btnScreenLockOrientation;

	ImageButton btnSMS;
	ImageButton btnMail;
	ImageButton btnBrowser;
	ImageButton btnTel;
	ImageButton btnCalc;
	ImageButton btnCalendar;
	ImageButton btnHomeTouch;
	ImageButton btnSetting;
	ImageButton btnTempException;
	ImageButton btnScreenShot;
	ImageButton btnRecentOne;
	ImageButton btnRecentTwo;
	ImageButton btnRecentThree;

	ImageButton btnPause;
	ImageButton btnPrevious;
	ImageButton btnNext;
	private boolean isMusicActive=false;

	ImageView imgScreenTimeout;
	TextView txtScreenTimeout;
	SeekBar seekBarScreenTimeout;

	ImageView imgMediaVolume;
	ImageButton btnMuteMediaVolume;
	SeekBar seekBarMediaVolume;

	ImageView imgBrightness;
	ImageButton btnAutoBrightness;
	SeekBar seekBarBrigthness;

	/**
	 * The icon-selection dialog, kept so a pick in its grid can dismiss it.
	 */
	AlertDialog ad = null;

	LayoutInflater inflater = null;

	LinearLayout quicksetpanel=null;

	/**
	 * Static listener for the file chooser: it stores the file's folder as the next start folder,
	 * asks appsutil for apps that can open the file, and shows their icon variants for the button
	 * in custButton, or a toast when no app qualifies.
	 */
	static fileDialog.FileSelectedListener fsl = new fileDialog.FileSelectedListener() {

		public final void fileSelected(File file) {

			if(instance!=null) {

				lastPath = file.getParent();

				final String fileFullPath = file.getAbsolutePath();

				ArrayList<PInfo> allAppForOpenThisFile = appsutil.getActivitiesForDocument(instance, 20, file.getAbsolutePath());

				if (allAppForOpenThisFile != null && allAppForOpenThisFile.size() > 0) {
					ArrayList<Drawable> icons = instance.generateIcons(allAppForOpenThisFile);
					instance.showPopupSelectIcon(custButton, icons, fileFullPath);
				} else {
					Toast.makeText(instance, instance.getString(R.string.label_noapp), Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	/**
	 * For each app icon it makes seven variants, each the icon with one of the clip1 to clip7
	 * images laid over its top-left, so n apps yield 7n drawables in app order.
	 */
	private ArrayList<Drawable> generateIcons(ArrayList<appsutil.PInfo> allAppForOpenThisFile) {

		Paint paint = new Paint();
		paint.setAntiAlias(true);

		ArrayList<Drawable> allIconsForSelection = new ArrayList<Drawable>(allAppForOpenThisFile.size()*6);

		for (int i = 0; i < allAppForOpenThisFile.size(); i++) {

			Drawable appIcon = allAppForOpenThisFile.get(i).icon;
			int w = appIcon.getIntrinsicWidth();
			int h = appIcon.getIntrinsicHeight();

			for (int j = 0; j < 7; j++) {

				Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bmp);
				appIcon.setBounds(0, 0, w, h);
				appIcon.draw(canvas);

				Bitmap clip = null;

				switch (j) {
					case 0:
						clip = BitmapFactory.decodeResource(getResources(), R.drawable.clip1);
						break;
					case 1:
						clip = BitmapFactory.decodeResource(getResources(), R.drawable.clip2);
						break;
					case 2:
						clip = BitmapFactory.decodeResource(getResources(), R.drawable.clip3);
						break;
					case 3:
						clip = BitmapFactory.decodeResource(getResources(), R.drawable.clip4);
						break;
					case 4:
						clip = BitmapFactory.decodeResource(getResources(), R.drawable.clip5);
						break;
					case 5:
						clip = BitmapFactory.decodeResource(getResources(), R.drawable.clip6);
						break;
					case 6:
						clip = BitmapFactory.decodeResource(getResources(), R.drawable.clip7);
						break;

				}

				// The clip is scaled to half the icon width, keeping its aspect, 4 px from the
				// left: a 96 px icon with a 40 × 60 clip gives ratio 1.5 and target Rect(4, 0, 52,
				// 72).
				float clipRatio = clip.getHeight() * 1.0f / clip.getWidth();
				int offset = 4;
				int clipHeight = Math.round((w * 0.5f * clipRatio));
				canvas.drawBitmap(clip, new Rect(0, 0, clip.getWidth(), clip.getHeight()),
						new Rect(offset, 0, offset + Math.round(w * 0.5f), clipHeight), paint);
				// An immutable copy of the finished bitmap is what gets stored.
				bmp = bmp.copy(Bitmap.Config.ARGB_8888, false);
				allIconsForSelection.add(new BitmapDrawable(bmp));
			}
		}
		return allIconsForSelection;
	}

	/**
	 * Shows the icons in a four-column grid; the picked drawable is redrawn into a fresh bitmap at
	 * its own size and passed with the file path to assignShortcut.
	 */
	private void showPopupSelectIcon(final int buttonFromFiveToTen, final ArrayList<Drawable> icons, final String filePath) {

		GridView gridview = new GridView(this);

		gridview.setAdapter(new ArrayAdapter<Drawable>(this, 0, icons) {

			class ViewHolder {
				ImageView icon;
			}

			ViewHolder holder;

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				// Row views are reused through a tag holder; a view without a tag is inflated anew
				// and given the theme's body colour.
				if (convertView == null || convertView.getTag() == null) {
					convertView = inflater.inflate(R.layout.quickset_iconlist_cell, null);

					holder = new ViewHolder();

					holder.icon = (ImageView) convertView.findViewById(R.id.imgIcon);

					convertView.findViewById(R.id.cell).setBackgroundColor(currentColorSet.bodyBackgroundColor);

					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				holder.icon.setImageDrawable(icons.get(position));
				return convertView;
			}
		});

		gridview.setNumColumns(4);

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

				Bitmap icon = null;

				Drawable icnDrawable = icons.get(position);
				if (icnDrawable != null) {
					int w;
					int h;

					// Only an exact BitmapDrawable uses its bitmap's size; any other drawable
					// falls back to its intrinsic size.
					if (icnDrawable.getClass().equals(BitmapDrawable.class)) {
						BitmapDrawable bd = (BitmapDrawable) icnDrawable;
						w = bd.getBitmap().getWidth();
						h = bd.getBitmap().getHeight();
					} else {
						w = icnDrawable.getIntrinsicWidth();
						h = icnDrawable.getIntrinsicHeight();
					}

					icon = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(icon);
					icnDrawable.setBounds(0, 0, w, h);
					icnDrawable.draw(canvas);

				}

				assignShortcut(icon, buttonFromFiveToTen, filePath);
				ad.dismiss();

			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
		builder.setCancelable(true);
		builder.setView(gridview);
		builder.setTitle(this.getResources().getString(R.string.label_setshortcutchooseicon));
		ad = builder.show();

	}

	/**
	 * Opens the customise menu for buttons 5 to 10, maps the button to its two preference keys,
	 * and runs pick app, set document shortcut, or reset to default.
	 */
	private void showPopupCommand(final int buttonFromFiveToTen) {

		custButton = buttonFromFiveToTen;

		if (commandsPopupItems[0] == null) {
			commandsPopupItems[0] = this.getString(R.string.label_pickapp);
			commandsPopupItems[1] = this.getString(R.string.label_setshortcuttoadocument);
			commandsPopupItems[2] = this.getString(R.string.label_resetdefaultapp);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setAdapter(new ArrayAdapter<String>(instance, 0, commandsPopupItems) {

			class ViewHolder {
				ImageView icon;
				TextView title;
			}

			ViewHolder holder;

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				if (convertView == null || convertView.getTag() == null) {
					convertView = inflater.inflate(R.layout.quickset_customizepopup_rowitem, null);

					holder = new ViewHolder();

					holder.icon = (ImageView) convertView.findViewById(R.id.imgIcon);
					holder.title = (TextView) convertView.findViewById(R.id.listText);

					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				holder.title.setText(commandsPopupItems[position]);
				holder.icon.setImageResource(commandsPopupIconIds[position]);

				return convertView;
			}
		}, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int pickedCommand) {

				String targetAppType = null;
				String doucmentAppKey = null;

				switch (buttonFromFiveToTen) {
					case 5:
						targetAppType = "cusAppPackageBtn5";
						doucmentAppKey = "cusDocument5";
						break;
					case 6:
						targetAppType = "cusAppPackageBtn6";
						doucmentAppKey = "cusDocument6";
						break;
					case 7:
						targetAppType = "cusAppPackageBtn7";
						doucmentAppKey = "cusDocument7";
						break;
					case 8:
						targetAppType = "cusAppPackageBtn8";
						doucmentAppKey = "cusDocument8";
						break;
					case 9:
						targetAppType = "cusAppPackageBtn9";
						doucmentAppKey = "cusDocument9";
						break;
					case 10:
						targetAppType = "cusAppPackageBtn10";
						doucmentAppKey = "cusDocument10";
						break;
					default:
						// Any number outside 5 to 10 closes the menu without action.
						return;
				}

				switch (pickedCommand) {
					case 0:

						if (targetAppType != null) {
							// The picker gets the preference key itself as APP_TYPE, e.g.
							// "cusAppPackageBtn6", naming where its choice is stored.
							startActivity(new Intent(instance, apppick.class).putExtra("APP_TYPE", targetAppType));
						}

						break;
					case 1:

						File folder;
						// The chooser opens in the folder of the last picked file, or on first use
						// in a "DIR" folder under external storage.
						if (lastPath.equals("")) {
							folder = new File(Environment.getExternalStorageDirectory() + "//DIR//");
						} else {
							folder = new File(lastPath);
						}

						fileDialog dialogChooser = new fileDialog(quickset.this, folder, null);
						dialogChooser.addFileListener(fsl);
						fileChooserDialog = dialogChooser.showDialog();

						break;

					case 2:

						if (targetAppType != null) {
							// Reset empties both preferences, so on rebuild the button falls
							// through to its default action.
							setPrefString(quickset.this, targetAppType, "");
						}

						if (doucmentAppKey != null) {
							setPrefString(quickset.this, doucmentAppKey, "");
						}

						// Only buttons 5, 6 and 8 keep static default intents that must be cleared
						// to be resolved again; 7, 9 and 10 build their defaults on every
						// onCreate.
						switch (buttonFromFiveToTen) {
							case 5:
								calcIntent = null;
								break;
							case 6:
								calendarIntent = null;
								break;
							case 7:
								/* nothing needs to be reassigned */
								break;
							case 8:
								settingIntent = null;
								break;
							case 9:
								/* nothing needs to be reassigned */
								break;
							case 10:
								/* nothing needs to be reassigned */
								break;
							default:
								return;
						}

						// Starting a new panel rebuilds every button from the updated preferences.
						quickset.this.startActivity(new Intent(quickset.this, quickset.class));

						break;
				}
			}
		});

		builder.setTitle(null);
		builder.show();
	}

	/**
	 * Static, so the chooser's start folder persists across panel openings while the process
	 * lives.
	 */
	private static String lastPath = "";
	Dialog fileChooserDialog = null;

	/**
	 * Saves the chosen icon as "<n>.png" in HomeTouch_icons on a background thread, where onCreate
	 * loads it next time, then stores the document path and updates the live button at once with
	 * the same MIME-based open action as onCreate.
	 */
	private void assignShortcut(final Bitmap bmp, final int buttonNumberFiveToTen, final String filePath) {

		if (bmp != null) {

			Thread iconSaveThread = new Thread(new Runnable() {

				@Override
				public void run() {

					File dir = new File(quickset.this.getExternalFilesDir(null).getPath() + File.separator + "HomeTouch_icons");
					if (!dir.exists()) {
						// The folder is created on first use, before the first icon is written.
						dir.mkdirs();
					}

					File file = new File(dir, buttonNumberFiveToTen + ".png");
					FileOutputStream fOut = null;

					try {
						fOut = new FileOutputStream(file);
						// PNG is lossless, so the quality value 100 has no effect.
						bmp.compress(Bitmap.CompressFormat.PNG, 100, fOut);
						fOut.close();

					} catch (IOException e) {
						if (fOut != null) {
							try {
								fOut.close();
							} catch (IOException e1) {
								e1.printStackTrace();
							}
						}
					}
				}
			});

			iconSaveThread.start();

		}

		String doucmentAppKey = null;
		ImageButton targetButton = null;

		// Maps the button number to its document key and button; an unknown number returns before
		// anything is stored.
		switch (buttonNumberFiveToTen) {
			case 5:
				doucmentAppKey = "cusDocument5";
				targetButton = btnCalc;
				break;
			case 6:
				doucmentAppKey = "cusDocument6";
				targetButton = btnCalendar;
				break;
			case 7:
				doucmentAppKey = "cusDocument7";
				targetButton = btnHomeTouch;
				break;
			case 8:
				doucmentAppKey = "cusDocument8";
				targetButton = btnSetting;
				break;
			case 9:
				doucmentAppKey = "cusDocument9";
				targetButton = btnTempException;
				break;
			case 10:
				doucmentAppKey = "cusDocument10";
				targetButton = btnScreenShot;
				break;
			default:
				return;
		}

		setPrefString(quickset.this, doucmentAppKey, filePath);
		targetButton.setImageDrawable(new BitmapDrawable(bmp));
		targetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				String mimeType = "";
				if (filePath.indexOf(".") >= 0) {

					String ext = filePath.substring(filePath.lastIndexOf(".") + 1).toLowerCase();
					// get mime type in normal way
					mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
					// fall back to appsutil's own mime type table
					if (mimeType == null) {
						ArrayList<String> mimeTypes = appsutil.getMimeTypeModed(ext);
						if (mimeTypes != null && mimeTypes.size() > 0)
							mimeType = mimeTypes.get(0);
					}
				}

				Intent intent = mimeType == null || mimeType.equals("") ?
						new Intent().setAction(Intent.ACTION_VIEW).setData(Uri.fromFile(new File(filePath))).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
						:
						new Intent().setAction(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(filePath)), mimeType).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


				startActivity(intent);
			}
		});
	}

	@SuppressLint("SetTextI18n")
	private static final Handler handler = new Handler();
	/**
	 * Swaps the panel's content for an empty layout, then asks the service to go home with no
	 * delay.
	 */
	private static final Runnable home=new Runnable() {
		public void run() {
			if(quickset.instance!=null) {
				quickset.instance.setContentView(new LinearLayout(quickset.instance));
				if(quickset.instance.mService!=null) quickset.instance.mService.homeWeGo(0);
			}
		}
	};

	/**
	 * Finishes the panel and clears `instance` at once, so timer ticks stop touching it.
	 */
	private static final Runnable close=new Runnable() {
		public void run() {
			if(quickset.instance!=null) {
				quickset.instance.finish();
				quickset.instance=null;
			}
		}
	};
	/**
	 * Per-second refresh: clock as short day name, date and time, both volume sliders, brightness
	 * and its auto icon, the orientation icon, flashlight icon, timeout slider and text, and the
	 * play/pause icon.
	 */
	private static final Runnable updateClock=new Runnable() {
		public void run() {
			if(quickset.instance!=null) {
				now=Calendar.getInstance().getTime();
				dayName=Calendar.getInstance().getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
				quickset.instance.txtTime.setText(dayName+" "+dateFormat.format(now)+" "+timeFormat.format(now));

				quickset.instance.seekBarRingVolume.setProgress(quickset.instance.getVolume(true));
				quickset.instance.seekBarMediaVolume.setProgress(quickset.instance.getVolume(false));

				quickset.instance.btnAutoBrightness.setImageResource(quickset.instance.isBrightessModeAuto()?R.drawable.autoon2:R.drawable.autooff2);
				quickset.instance.seekBarBrigthness.setProgress(quickset.instance.getCurrentBrightness());


				// When rotation is locked, USER_ROTATION 0 or 2 shows the portrait icon and 1 or 3
				// the landscape one; unlocked shows auto-rotate.
				if(quickset.instance.isDefaultScreenOrientationLocked ()) {
					switch(quickset.instance.getDefaultScreenOrientationIfLocked()) {
						case 0:
						case 2:
							quickset.instance.btnScreenLockOrientation.setImageResource(R.drawable.screenlockportrait);
							break;
						case 1:
						case 3:
							quickset.instance.btnScreenLockOrientation.setImageResource(R.drawable.screenlocklandscape);
							break;
					}
				} else {
					quickset.instance.btnScreenLockOrientation.setImageResource(R.drawable.screenautorotate);
				}

				if(quickset.instance.mService!=null) {
					// Below API 23 the icon mirrors the service's static flash flags, showing
					// disabled until the flash is initialised; from API 23 it mirrors flashOn,
					// which the torch callback keeps current.
					if(Build.VERSION.SDK_INT<Build.VERSION_CODES.M) {
						if(hometouchservice.flashInit) {
							quickset.instance.btnFlashLight.setImageResource(hometouchservice.isFlashOn?R.drawable.flashlighton:R.drawable.flashlightoff);
						} else {
							quickset.instance.btnFlashLight.setImageResource(R.drawable.flashlightdisable);
						}
					} else {
						quickset.instance.btnFlashLight.setImageResource(instance.flashOn?R.drawable.flashlighton:R.drawable.flashlightoff);
					}
				}

				quickset.timeoutSecond=quickset.instance.getScreenTimeoutSecond();
				// A 45 s system timeout gives step 2 and the text "1'", since both helpers round
				// up to the next listed value.
				quickset.instance.seekBarScreenTimeout.setProgress(timeoutSecondRoundToIntScale(quickset.timeoutSecond));
				quickset.instance.txtScreenTimeout.setText(timeoutSecondToString(quickset.timeoutSecond));
				quickset.instance.refreshMusicPlayingControls();
			}
		}
	};

	private static Timer timer=new Timer();
	private static boolean timerScheduled=false;
	/**
	 * Runs on the timer's own thread, so it hands updateClock to the UI thread, where views may be
	 * changed.
	 */
	private static final TimerTask timerTask=new TimerTask() {
		public void run() {
			if(quickset.instance!=null) quickset.instance.runOnUiThread(updateClock);
		}
	};

	private static Animation anicontract=null;
	private static Animation aniexpand=null;
	private static Animation aniup=null;
	private static Animation anidown=null;

	/**
	 * Last step of the orientation-button cycle; static, so it persists between panels.
	 */
	private static int currentRotation=0;
	/**
	 * Last timeout read from the system by updateClock, in seconds.
	 */
	private static int timeoutSecond=0;

	/**
	 * True from onResume until onPause.
	 */
	public static boolean onTop=false; 


	/**
	 * A theme palette of six colours; themes are built from hex strings, and Color.parseColor
	 * throws IllegalArgumentException on a malformed one.
	 */
	static class colorSet {
		int titleTextColor;
		int titleBackgroundColor;
		int bodyBackgroundColor;
		int footBackgroundColor;
		int lineColor;
		int highlightColor;

		public colorSet(int TextTitle, int BackgroundTitle,int BackgroundBody, int BackgroundFoot, int colorLine, int color) {
			titleTextColor=TextTitle;
			titleBackgroundColor=BackgroundTitle;
			bodyBackgroundColor=BackgroundBody;
			footBackgroundColor=BackgroundFoot;
			lineColor=colorLine;
			highlightColor=color;
		}

		public colorSet(String titleTextColor, String titleBackgroundColor,String bodyBackgroundColor, String footBackgroundColor, String colorLine, String color) {
			this.titleTextColor = Color.parseColor(titleTextColor);
			this.titleBackgroundColor = Color.parseColor(titleBackgroundColor);
			this.bodyBackgroundColor = Color.parseColor(bodyBackgroundColor);
			this.footBackgroundColor = Color.parseColor(footBackgroundColor);

			lineColor = Color.parseColor(colorLine);
			highlightColor = Color.parseColor(color);
		}
	}

	/**
	 * Twelve fixed palettes, reached by index through getColorset; the saved "quicksetTheme"
	 * number selects one.
	 */
	public static final colorSet basicLight = new colorSet("#3a91dc", "#ffffff", "#ffffff", "#ffffff", "#3a91dc", "#88FF0000");
	public static final colorSet iPhonePink = new colorSet("#aa797f", "#ffcfca", "#ffcfca", "#ffcfca", "#aa797f", "#DDaa797f");
	public static final colorSet coralBlue = new colorSet("#375d81", "#e8f7b4", "#e8f7b4", "#e8f7b4", "#bbbbbb", "#8800FF00");
	public static final colorSet blackWhite = new colorSet("#ffffff", "#000000", "#000000", "#000000", "#bbbbbb", "#88FFFFFF");
	public static final colorSet lightYellow = new colorSet("#381c02", "#ffea9a", "#ffea9a", "#ffea9a", "#381c02", "#88381c02");
	public static final colorSet goldYellow = new colorSet("#945922", "#dcb579", "#dcb579", "#dcb579", "#945922", "#DD945922");
	public static final colorSet lightGreen = new colorSet("#147600", "#85f788", "#85f788", "#85f788", "#147600", "#DD945922");
	public static final colorSet darkGreen = new colorSet("#e8f7b4", "#147600", "#147600", "#147600", "#2490b4", "#DD945922");
	public static final colorSet darkRed = new colorSet("#eeeeee", "#800501", "#800501", "#800501", "#eeeeee", "#DD945922");
	public static final colorSet purple = new colorSet("#dfa3ff", "#793488", "#793488", "#793488", "#dfa3ff", "#DD945922");
	public static final colorSet aqua = new colorSet("#7b37ec", "#8efbee", "#8efbee", "#8efbee", "#7b37ec", "#DD945922");
	public static final colorSet lavender = new colorSet("#793488", "#dcbdff", "#dcbdff", "#dcbdff", "#793488", "#DD945922");

	/**
	 * Starts at the first palette and is replaced by loadCurrentQSTheme on each resume.
	 */
	private static colorSet currentColorSet = basicLight;
	/**
	 * Must stay below the palette constants: static fields initialise in order, so moving it above
	 * them would fill the array with nulls.
	 */
	public static colorSet[] allColorsets = getAllAvailableColorset();



	/**
	 * A stored index outside 0 to 11 leaves the previous theme in place.
	 */
	private void loadCurrentQSTheme() {

		int currentQSTheme = getPrefInt(this, "quicksetTheme", 0);

		if (currentQSTheme >= 0 && currentQSTheme < allColorsets.length) {
			currentColorSet = allColorsets[currentQSTheme];
		}
	}

	/**
	 * Maps slider steps to seconds: 0→15, 1→30, 2→60, 3→120, 4→300, 5→600, and any other value,
	 * negatives included, to 1800.
	 */
	private int intScaleToTimeoutSecond(int seekbarIntScale) {

		switch(seekbarIntScale) {
			case 0:
				return 15;
			case 1:
				return 30;
			case 2:
				return 60;
			case 3:
				return 120;
			case 4:
				return 300;
			case 5:
				return 600;
			default:
				return 1800;
		}
	}

	/**
	 * Stores milliseconds, e.g. 120 s becomes 120000; without write-settings permission nothing is
	 * written and no message is shown.
	 */
	private void setScreenTimeoutSecond(int seconds) {
		try {
			if(appsutil.isWriteSettingPermitted(this)) {
				Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, seconds*1000);
			}
		} catch (Exception e) {
			log("Error set display timeout: "+e.getMessage());
		}
	}

	/**
	 * Writes ACCELEROMETER_ROTATION as 1 for auto or 0 for locked, plus the USER_ROTATION value,
	 * both only with write-settings permission.
	 */
	private void setDefaultScreenOrientation(boolean autoRotate, int defaultRotation) {
		try {
			if(appsutil.isWriteSettingPermitted(instance)) {
				android.provider.Settings.System.putInt(this.getContentResolver(), 
						android.provider.Settings.System.ACCELEROMETER_ROTATION, 
						autoRotate?1:0);

				android.provider.Settings.System.putInt(this.getContentResolver(), 
						android.provider.Settings.System.USER_ROTATION,
						defaultRotation);
			}
		} catch (Exception e) {		
			Log.e("Error", e.getMessage());
		}
	}

	/**
	 * Locked means accelerometer rotation is 0; if the setting cannot be read, it is treated as
	 * unlocked.
	 */
	private boolean isDefaultScreenOrientationLocked () {
		try {
			return Settings.System.getInt(this.getContentResolver(), 
					android.provider.Settings.System.ACCELEROMETER_ROTATION) == 0;
		}
		catch (Exception e) {
			return false;
		}
	}

	/**
	 * Returns 0, the portrait value, when the setting cannot be read.
	 */
	private int getDefaultScreenOrientationIfLocked () {
		try {
			return Settings.System.getInt(this.getContentResolver(), 
					android.provider.Settings.System.USER_ROTATION);
		}
		catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Integer division by 1000: 600000 ms gives 600; a missing setting gives the default -3, which
	 * divides to 0 and shows as the 15 s step.
	 */
	private int getScreenTimeoutSecond () {
		return (Settings.System.getInt(this.getContentResolver(), 
				android.provider.Settings.System.SCREEN_OFF_TIMEOUT, -3))/1000;
	}

	/**
	 * Rotation of the default display as reported by Display.getOrientation.
	 */
	private int getCurrentDisplayOrientation() {
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		return display.getOrientation();
	}

	/**
	 * -1 when unreadable, which is not the automatic value, so the mode counts as manual.
	 */
	private int getBrightnessMode() {
		try {
			return Settings.System.getInt(this.getContentResolver(), 
					Settings.System.SCREEN_BRIGHTNESS_MODE );
		} catch(Exception e) {
			return -1;
		}
	}

	private boolean isBrightessModeAuto() {
		return getBrightnessMode()==Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
	}

	private void setBrightnessMode(boolean auto) {
		try {
			if(appsutil.isWriteSettingPermitted(this)) {
				Settings.System.putInt(getContentResolver(), 
						Settings.System.SCREEN_BRIGHTNESS_MODE , 
						auto?Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC:Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);

			} else {
				Toast.makeText(this, getResources().getString(R.string.write_setting_common_permission_promt), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			log(e.getMessage());
		}
	}

	/**
	 * Clamps to 0..255 first, so 300 is written as 255 and -5 as 0; without permission it shows a
	 * toast instead.
	 */
	private void setBrightness(int value) {
		if(value>255) value=255;
		if(value<0) value=0;

		try {
			if(appsutil.isWriteSettingPermitted(instance)) {
				Settings.System.putInt(getContentResolver(), 
						Settings.System.SCREEN_BRIGHTNESS, 
						value);
			} else {
				Toast.makeText(instance, getResources().getString(R.string.write_setting_common_permission_promt), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			log(e.getMessage());
		}
	}

	/**
	 * -1 when unreadable; the slider clamps that to its minimum.
	 */
	private int getCurrentBrightness() {
		try {
			return Settings.System.getInt(this.getContentResolver(), 
					Settings.System.SCREEN_BRIGHTNESS );
		} catch(Exception e) {
			return -1;
		}
	}

	/**
	 * Asks for CAMERA only when it is not yet granted, using request code 9999.
	 */
	public void ensureCameraPermission() {
		if (ContextCompat.checkSelfPermission(quickset.this,Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(quickset.this, new String[] { Manifest.permission.CAMERA }, 9999);
		}
	}

	/**
	 * Typed as Object and cast only inside the API 23 methods, which onCreate and the flashlight
	 * button reach behind SDK checks; below API 23 they stay null.
	 */
	Object mCameraManager;
	Object torchCallback;

	@TargetApi(Build.VERSION_CODES.M)
	void registerTorchCallback() {
		if(mCameraManager==null) {
			mCameraManager=(CameraManager)getSystemService(Context.CAMERA_SERVICE);
		}
		if(torchCallback==null) {
			// Created once per panel and tracks torch changes made anywhere in the system, keeping
			// flashOn and the button icon in sync.
			torchCallback = new CameraManager.TorchCallback() {
				@Override
				public void onTorchModeUnavailable(String cameraId) {
					super.onTorchModeUnavailable(cameraId);
				}

				@Override
				public void onTorchModeChanged(String cameraId, boolean enabled) {
					super.onTorchModeChanged(cameraId, enabled);
					flashOn = enabled;
					btnFlashLight.setImageResource(flashOn?R.drawable.flashlighton:R.drawable.flashlightoff);
				}
			};
		}
		((CameraManager)mCameraManager).registerTorchCallback((CameraManager.TorchCallback)torchCallback, null);
	}

	@TargetApi(Build.VERSION_CODES.M)
	void unregisterTorchCallback() {
		if (mCameraManager != null && torchCallback != null)
			((CameraManager)mCameraManager).unregisterTorchCallback((CameraManager.TorchCallback)torchCallback);
	}

	/**
	 * Switches the torch of the first camera id to the opposite of flashOn; flashOn itself changes
	 * only when the torch callback reports the change.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	private void toggleFlashLight() {
		try {
			if(mCameraManager==null) {
				mCameraManager=(CameraManager)getSystemService(Context.CAMERA_SERVICE);
			}
			String[] ids = ((CameraManager)mCameraManager).getCameraIdList();
			((CameraManager)mCameraManager).setTorchMode(ids[0], !flashOn);
		} catch (CameraAccessException e) {
			log(e.getMessage());
		}

	}


	/**
	 * Index in this array equals the theme number stored in preferences.
	 */
	public static colorSet[]getAllAvailableColorset() {
		return new colorSet[]{
				getColorset(0),
				getColorset(1),
				getColorset(2),
				getColorset(3),
				getColorset(4),
				getColorset(5),
				getColorset(6),
				getColorset(7),
				getColorset(8),
				getColorset(9),
				getColorset(10),
				getColorset(11)
		};
	}

	/**
	 * 11 and any out-of-range index return the last palette.
	 */
	public static colorSet getColorset(int index) {
		switch(index) {
			case 0:
				return basicLight;
			case 1:
				return iPhonePink;
			case 2:
				return coralBlue;
			case 3:
				return blackWhite;
			case 4:
				return lightYellow;
			case 5:
				return goldYellow;
			case 6:
				return lightGreen;
			case 7:
				return darkGreen;
			case 8:
				return darkRed;
			case 9:
				return purple;
			case 10:
				return aqua;
			case 11:
			default:
				return lavender;
		}
	}

	/**
	 * Messages passed here are discarded; the body is empty.
	 */
	private void log(String string) {
	}

	/**
	 * Rounds seconds up to the nearest listed step for display, " marking seconds and ' minutes:
	 * 16 gives "30\"", 45 gives "1'", and anything above 600 gives "30'".
	 */
	private static final String timeoutSecondToString(int second) {
		if(second<=15) {
			return "15\"";
		} else if(second<=30) {
			return "30\"";
		} else if(second<=60) {
			return "1'";
		} else if(second<=120) {
			return "2'";
		} else if(second<=300) {
			return "5'";
		} else if(second<=600) {
			return "10'";
		} else {
			return "30'";
		}
	}

	/**
	 * Uses the same boundaries as timeoutSecondToString, and undoes intScaleToTimeoutSecond for
	 * steps 0 to 6: 3 → 120 s → 3.
	 */
	private static final int timeoutSecondRoundToIntScale(int second) {
		if(second<=15) {
			return 0;
		} else if(second<=30) {
			return 1;
		} else if(second<=60) {
			return 2;
		} else if(second<=120) {
			return 3;
		} else if(second<=300) {
			return 4;
		} else if(second<=600) {
			return 5;
		} else {
			return 6;
		}
	}

}
