/*
 * Reports the throttling level from the platform thermal status in PowerManager, mapping each
 * status one to one onto ThrottlingState. onCreate enables the source on API level 29 or higher
 * when the service is present. Updates query the status each time and send a state to native code
 * only when the level changes. getCurrentLevel serves cached levels between reads.
 */
package com.obbetix.blackdesertm.hardwarePerformance;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

import com.obbetix.blackdesertm.JniExportClass;

public class MeasureByPower extends BaseMeasure {

    private Activity _activity = null;
    private PowerManager _powerManager = null;

    /**
     * Starts unsupported; onCreate must run before any reading.
     */
    MeasureByPower(final Activity activity)
    {
        _isSupportMeasure = false;
        _activity = activity;
        _powerManager = null;

        _lastMeasureLevel = -1;
        _lastMeasureMillSec = 0;
    }

    @Override
    public void onCreate() {

        // getCurrentThermalStatus needs API level 29 (Q) or higher.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            _isSupportMeasure = false;
            return;
        }

        _powerManager = (PowerManager) _activity.getSystemService(Context.POWER_SERVICE);
        if(null == _powerManager) {
            _isSupportMeasure = false;
            return;
        }

        _isSupportMeasure = true;
    }

    @Override
    public boolean isSupportMeasure() {
        return _isSupportMeasure;
    }

    @Override
    public int getCurrentLevel() {
        long now = System.currentTimeMillis();
        // Reads at most once per 1000 ms and otherwise returns the level last stored by
        // updateThrottlingMeasure. The first call always reads, since the timestamp starts at 0.
        if(1000L < now - _lastMeasureMillSec) {
            _lastMeasureMillSec = now;
            return getProcessThrottlingState();
        }
        return _lastMeasureLevel;
    }

    @Override
    public ThrottlingMeasureCategoryType getMeasureCategoryType() {
        return ThrottlingMeasureCategoryType.eCategory_Power;
    }

    @Override
    public void trySetFrequencyLevel(final int level, final int throttlingCheckMethodBottleNeckCategory) {

    }

    @Override
    public boolean updateThrottlingMeasure(final float currentFPS, final int throttlingCheckMethodBottleNeckCategory) {

        if (false == _isSupportMeasure) {
            return false;
        }

        // Queries the thermal status on every update.
        int newLevel = getProcessThrottlingState();

        // Only changes are sent; since the stored level starts at -1, a failed read that maps to
        // -1 sends nothing.
        if (_lastMeasureLevel != newLevel) {
            _lastMeasureLevel = newLevel;
            JniExportClass.onThrottlingCallback(CallbackEventType.eEvent_UpdateState.getValue(), BottleNeckType.eCPU.getValue(), _lastMeasureLevel, -1);
        }

        return true;
    }

    private int getProcessThrottlingState() {

        int state = -1;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            int thermalStatus = -1;
            try
            {
                // A throw leaves thermalStatus at -1, which falls to the default case and gives
                // eThrottlingState_NOTSUPPORTED.
                thermalStatus = _powerManager.getCurrentThermalStatus();
            }
            catch(Exception e)
            {
            }

            // Example: THERMAL_STATUS_MODERATE becomes eThrottlingState_MODERATE (2). Any status
            // not listed maps to -1.
            switch(thermalStatus)
            {
                case PowerManager.THERMAL_STATUS_NONE:
                    state = ThrottlingState.eThrottlingState_NONE.getValue();
                    break;
                case PowerManager.THERMAL_STATUS_LIGHT:
                    state = ThrottlingState.eThrottlingState_LIGHT.getValue();
                    break;
                case PowerManager.THERMAL_STATUS_MODERATE:
                    state = ThrottlingState.eThrottlingState_MODERATE.getValue();
                    break;
                case PowerManager.THERMAL_STATUS_SEVERE:
                    state = ThrottlingState.eThrottlingState_SEVERE.getValue();
                    break;
                case PowerManager.THERMAL_STATUS_CRITICAL:
                    state = ThrottlingState.eThrottlingState_CRITICAL.getValue();
                    break;
                case PowerManager.THERMAL_STATUS_EMERGENCY:
                    state = ThrottlingState.eThrottlingState_EMERGENCY.getValue();
                    break;
                case PowerManager.THERMAL_STATUS_SHUTDOWN:
                    state = ThrottlingState.eThrottlingState_SHUTDOWN.getValue();
                    break;
                default:
                    state = ThrottlingState.eThrottlingState_NOTSUPPORTED.getValue();
                    break;
            }
        }
        else {
            state = ThrottlingState.eThrottlingState_NOTSUPPORTED.getValue();
        }

        return state;
    }

}
