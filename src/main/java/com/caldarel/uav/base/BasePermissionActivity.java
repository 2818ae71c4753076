/*
 * Base activity that keeps the screen on, registers itself with ActivityStack, and on each resume
 * asks the system for any listed runtime permission not yet granted. onCreate runs
 * adjustPermissionsForTargetSdk first, then the subclass hooks onBeforeInit,
 * setContentView(getLayoutId()), onPageInit and onAfterInit in that order. Checks and requests go
 * through reflection on the activity's own class. A failed lookup counts as not granted or as
 * needing no rationale. When the request with code 0 returns any denial, a settings dialog appears
 * and shouldRequest turns false, so this instance stops asking on later resumes.
 */
package com.caldarel.uav.base;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.caldarel.uav.activity.ActivityStack;
import com.caldarel.uav.util.prefs.ContextHelper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public abstract class BasePermissionActivity extends AppCompatActivity {
	/**
	 * Held as a string literal and listed in the permission array, but filterDeniedPermissions
	 * drops it unless allowBackgroundLocation is set.
	 */
	private static String backgroundLocationPermission = "android.permission.ACCESS_BACKGROUND_LOCATION";
    /**
     * Becomes true only in adjustPermissionsForTargetSdk, when device and target SDK are both
     * above API 28.
     */
    private boolean allowBackgroundLocation = false;

	/**
	 * 常用权限列表
	 */
	protected String[] permissions = new String[] {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CALL_PHONE,
            backgroundLocationPermission,

	};
	/**
	 * Starts true for each new instance; once a result holds a denial, onResume no longer requests
	 * anything for this instance.
	 */
	private boolean shouldRequest = true;

	@Override
	protected void attachBaseContext(Context newBase) {
		// Every context-based lookup of this activity goes through the context returned by
		// ContextHelper.wrapContext.
		super.attachBaseContext(ContextHelper.wrapContext(newBase));
	}

	protected abstract int getLayoutId();

	/**
	 * Unchecked cast: the caller's target type decides T, so a wrong type fails with
	 * ClassCastException at the call site.
	 */
	protected <T extends View> T findView(int id) {
		return (T) findViewById(id);
	}

	/**
	 * Called after setContentView, so the layout's views can be found here.
	 */
	protected abstract void onPageInit(Bundle savedInstanceState);

	/**
	 * Runs before setContentView, so views are not available yet.
	 */
	protected void onBeforeInit() {

	}

	/**
	 * Runs after onPageInit, once the page is set up.
	 */
	protected void onAfterInit() {

	}

	/**
	 * Called from onResume after super.onResume and before any permission request.
	 */
	protected void onResumed() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Paired with finishActivity(this) in onDestroy.
		ActivityStack.getInstance().push(this);
        // Must run before onResume so the array and allowBackgroundLocation match the device and
        // target SDK before the first request.
        adjustPermissionsForTargetSdk();
		onBeforeInit();
		setContentView(getLayoutId());
		onPageInit(savedInstanceState);
		onAfterInit();
	}

    @Override
	protected void onDestroy() {
		super.onDestroy();
		
		ActivityStack.getInstance().finishActivity(this);
	}

	/**
	 * 检查权限申请结果
	 */
	@Override
	@TargetApi(Build.VERSION_CODES.M)
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// 0 is the request code that requestMissingPermissions sends.
				if (requestCode == 0) {
					// An interrupted request delivers an empty grantResults, which isAllGranted
					// treats as granted, so no dialog appears.
					boolean granted = isAllGranted(grantResults);
					if (!granted) {
						showSettingsDialog();
						// Set after showing the dialog so returning from settings or dismissing
						// the dialog does not trigger a fresh request in onResume.
						shouldRequest = false;
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		try {
			super.onResume();
            onResumed();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (shouldRequest) {
					requestMissingPermissions(permissions);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * 判断所给的授权结果是否全部为已允许
	 */
	private boolean isAllGranted(int[] grants) {
		try {
			// Stops at the first non-granted entry; e.g. {GRANTED, DENIED} returns false, and an
			// empty array returns true.
			for (int grant : grants)
				if (grant != PackageManager.PERMISSION_GRANTED)
					return false;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * 返回所给权限中尚未被允许或需要说明理由的权限
	 */
    @TargetApi(Build.VERSION_CODES.M)
	private List<String> filterDeniedPermissions(String[] permissions) {
		try {
			List<String> notGranted = new ArrayList<String>();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// An app targeting below API 23 gets its permissions at install, so nothing is
				// listed and the result is empty.
				if (getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
					for (String permission : permissions) {
						// Listed when not granted or when the system wants a rationale shown. E.g.
						// on API 30 with allowBackgroundLocation true and fine location denied,
						// background location is held back, then listed on a later resume once
						// fine location is granted.
						if ((getPermissionState(permission) != PackageManager.PERMISSION_GRANTED) || shouldShowRationale(permission)) {
                            // Background location is skipped unless the device and the target SDK
                            // are both above 28. From API 30 it also waits until fine location is
                            // granted, as the system ignores a request that asks for both.
                            boolean isBackgroundLocationPermission = backgroundLocationPermission.equals(permission) && (!allowBackgroundLocation
                                    || Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && getPermissionState(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED);
                            if (!isBackgroundLocationPermission) {
                                notGranted.add(permission);
                            }
						}
					}
				}
			}
			return notGranted;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// Null only after an exception; requestMissingPermissions treats it as nothing to request.
		return null;
	}

	/**
	 * 兼容低版本使用反射调用checkSelfPermission
	 */
	private int getPermissionState(String perm) {
		try {
			// getMethod finds public inherited methods, so this resolves to the platform
			// checkSelfPermission when the device has it.
			Method activityMethod = getClass().getMethod("checkSelfPermission", String.class);
			return (Integer) activityMethod.invoke(this, perm);
		} catch (Throwable e) {
			// 反射调用失败时视为未授权
		}
		// A failed reflective lookup counts as not granted.
		return PackageManager.PERMISSION_DENIED;
	}

	/**
	 * 兼容低版本使用反射调用shouldShowRequestPermissionRationale
	 */
	private boolean shouldShowRationale(String permission) {
		try {
			Method activityMethod = getClass().getMethod("shouldShowRequestPermissionRationale", String.class);
			return (Boolean) activityMethod.invoke(this, permission);
		} catch (Throwable e) {
			// 反射调用失败时视为无需说明理由
		}
		return false;
	}

	/**
	 * 系统版本与targetSdkVersion均高于28时允许申请后台定位权限
	 */
	private void adjustPermissionsForTargetSdk() {
	    // Both tests are strictly above API 28, so API 29 qualifies and API 28 does not.
	    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            if (getApplicationContext().getApplicationInfo().targetSdkVersion > Build.VERSION_CODES.P) {
                permissions = new String[] {
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.CALL_PHONE,
                        backgroundLocationPermission,
                };
                allowBackgroundLocation = true;
            }
        }
    }

	/**
	 * 对没有授予的权限申请
	 */
    @TargetApi(Build.VERSION_CODES.M)
	private void requestMissingPermissions(String... permissions) {
		List<String> filtered;
		try {
			// Repeats the version and target checks because filterDeniedPermissions returns an
			// empty list in those cases.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.M) {
				return;
			}
			filtered = filterDeniedPermissions(permissions);
			if (filtered == null) {
				return;
			}
			if (filtered.size() <= 0) {
				return;
			}
		} catch (Throwable e) {
			e.printStackTrace();
			return;
		}
		try {
			Method activityMethod = getClass().getMethod("requestPermissions", String[].class, int.class);
			// Code 0 matches onRequestPermissionsResult; if the call throws, nothing is requested
			// and no result arrives.
			activityMethod.invoke(this, filtered.toArray(new String[filtered.size()]), 0);
		} catch (Throwable e) {
			// 反射调用失败时忽略
		}
	}

	/**
	 * 在设置中打开app应用程序信息界面
	 * 通过Intent传递Uri对象
	 */
	private void openAppSettings() {
		try {
			// The action is the system screen for one app's details; the "package:" URI selects
			// this app.
			Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
			intent.setData(Uri.parse("package:" + getPackageName()));
			startActivity(intent);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示设置dialog，以供用户去设置界面
	 */
	private void showSettingsDialog() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("当前应用缺少必要权限。\n\n请点击\"设置\"-\"权限\"-打开所需权限");
			// Cancel only dismisses; shouldRequest is already false, so the permissions are not
			// asked again here.
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					try {
						openAppSettings();
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			});
			// Not cancelable, so the dialog closes only through one of its two buttons.
			builder.setCancelable(false);
			builder.show();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
