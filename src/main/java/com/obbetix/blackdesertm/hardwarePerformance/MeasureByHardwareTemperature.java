/*
 * Estimates the throttling level by comparing the average current CPU temperature with the average
 * throttling and shutdown thresholds from HardwarePropertiesManager. onCreate decides support
 * once, and only then do updates read temperatures. Updates send a state to native code only when
 * the level changes. Only three levels come out: NONE, SEVERE or SHUTDOWN.
 */
package com.obbetix.blackdesertm.hardwarePerformance;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.os.Build;
import android.os.HardwarePropertiesManager;

import com.obbetix.blackdesertm.JniExportClass;

public class MeasureByHardwareTemperature extends BaseMeasure {

    private Activity _activity = null;
    private HardwarePropertiesManager _hardwarePropertiesManager = null;

    /**
     * Starts unsupported; onCreate must run before any reading.
     */
    MeasureByHardwareTemperature(final Activity activity)
    {
        _isSupportMeasure = false;
        _activity = activity;
        _hardwarePropertiesManager = null;

        _lastMeasureLevel = -1;
        _lastMeasureMillSec = 0;
    }

    @Override
    public void onCreate() {

        // HardwarePropertiesManager needs API level 24 (N) or higher.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            _isSupportMeasure = false;
            return;
        }
        DevicePolicyManager devicePolicyManager = _activity.getSystemService(DevicePolicyManager.class);
        try {
            if(null == devicePolicyManager){
                _isSupportMeasure = false;
                return;
            }
            // Support requires this app to be the device owner.
            if(false == devicePolicyManager.isDeviceOwnerApp(_activity.getPackageName())){
                _isSupportMeasure = false;
                return;
            }

            _hardwarePropertiesManager = _activity.getSystemService(HardwarePropertiesManager.class);
            if(null == _hardwarePropertiesManager){
                _isSupportMeasure = false;
                return;
            }
            _isSupportMeasure = true;
        }
        catch(Exception e){
            // Any failure during the lookups marks the source unsupported.
            _isSupportMeasure = false;
        }
    }

    @Override
    public boolean isSupportMeasure() {
        return _isSupportMeasure;
    }

    @Override
    public int getCurrentLevel() {

        long now = System.currentTimeMillis();
        // Reads at most once per 1000 ms; inside that window the level last stored by
        // updateThrottlingMeasure is returned. A fresh read here does not update that stored
        // level. The first call always reads, since the timestamp starts at 0.
        if(1000L < now - _lastMeasureMillSec) {
            _lastMeasureMillSec = now;
            return getProcessThrottlingState();
        }
        return _lastMeasureLevel;
    }

    @Override
    public ThrottlingMeasureCategoryType getMeasureCategoryType() {
        return ThrottlingMeasureCategoryType.eCategory_HardwareTemperature;
    }

    @Override
    public void trySetFrequencyLevel(final int level, final int throttlingCheckMethodBottleNeckCategory) {

    }

    @Override
    public boolean updateThrottlingMeasure(final float currentFPS, final int throttlingCheckMethodBottleNeckCategory) {

        if(false == _isSupportMeasure)
        {
            return false;
        }

        // Reads temperatures on every update, without the 1000 ms limit.
        int newLevel = getProcessThrottlingState();

        // Only changes are sent. The first supported update always sends, since the start value -1
        // differs from every level produced here.
        if(_lastMeasureLevel != newLevel)
        {
            _lastMeasureLevel = newLevel;
            JniExportClass.onThrottlingCallback(CallbackEventType.eEvent_UpdateState.getValue(), BottleNeckType.eCPU.getValue(), _lastMeasureLevel, -1);
        }

        return true;
    }

    /**
     * Averages all CPU sensor readings, for example 40 and 50 give 45.
     */
    private float getCurrentCpuTemperature(){

        float avr = 0;
        if(false == _isSupportMeasure) {
            return avr;
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            float[] cpuTemperatureArray = _hardwarePropertiesManager.getDeviceTemperatures(HardwarePropertiesManager.DEVICE_TEMPERATURE_CPU, HardwarePropertiesManager.TEMPERATURE_CURRENT);
            float total = cpuTemperatureArray.length;
            for (float oneTemperature : cpuTemperatureArray) {
                avr += oneTemperature;
            }
            avr = avr / total;
        }
        return avr;
    }

    private int getProcessThrottlingState(){

        int processState = -1;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // avr1 is the mean throttling threshold, avr2 the mean shutdown threshold, and avr3
            // the mean current temperature.
            float avr1=0, avr2=0, avr3=0;
            float[] cpuThrottlingTemperatureArray = _hardwarePropertiesManager.getDeviceTemperatures(HardwarePropertiesManager.DEVICE_TEMPERATURE_CPU, HardwarePropertiesManager.TEMPERATURE_THROTTLING);
            for (float oneTemperature : cpuThrottlingTemperatureArray) {
                avr1 += oneTemperature;
            }

            float[] cpuShutdownTemperatureArray = _hardwarePropertiesManager.getDeviceTemperatures(HardwarePropertiesManager.DEVICE_TEMPERATURE_CPU, HardwarePropertiesManager.TEMPERATURE_SHUTDOWN);
            for (float oneTemperature : cpuShutdownTemperatureArray) {
                avr2 += oneTemperature;
            }

            avr1 = avr1 / (float) cpuThrottlingTemperatureArray.length;
            avr2 = avr2 / (float) cpuShutdownTemperatureArray.length;
            avr3 = getCurrentCpuTemperature();

            // Comparisons are strict. Example: thresholds 80 and 95 with a current reading of 85
            // give SEVERE (3), 96 gives SHUTDOWN (6), and 70 gives NONE (0). An empty sensor array
            // makes its average NaN, which fails every comparison.
            if(avr3 > avr2) {
                processState = ThrottlingState.eThrottlingState_SHUTDOWN.getValue();
            }
            else if(avr3 > avr1) {
                processState = ThrottlingState.eThrottlingState_SEVERE.getValue();
            }
            else {
                processState = ThrottlingState.eThrottlingState_NONE.getValue();
            }
        }
        else {
            processState = ThrottlingState.eThrottlingState_NOTSUPPORTED.getValue();
        }
        return processState;
    }

}
