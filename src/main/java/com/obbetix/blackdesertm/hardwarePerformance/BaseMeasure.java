/*
 * Defines the common contract for throttling measurement sources and the integer codes they
 * exchange with native code. Each enum carries an explicit int that is passed through getValue, so
 * the numbers, not the ordinals, are what cross the boundary. Subclasses share the last reported
 * level, a timestamp for caching reads, and a support flag set in onCreate.
 */
package com.obbetix.blackdesertm.hardwarePerformance;

public abstract class BaseMeasure {

    /**
     * Sent as the first argument of onThrottlingCallback; eEvent_NotSupport (-1) is used when no
     * source handles an update.
     */
    enum CallbackEventType
    {
        eEvent_NotSupport(-1),
        eEvent_WarningQualityLower(0),
        eEvent_UpdateState(1);

        private int _value;
        private CallbackEventType(final int value) { _value = value;}
        public int getValue(){
            return _value;
        }
    }

    /**
     * Of these values, the shown measures report only eCPU.
     */
    enum BottleNeckType
    {
        eFPS(0),
        eCPU(1),
        eGPU(2),
        eNone(3),
        eCPU_GPU(4),
        eCPU_FPS(5),
        eGPU_FPS(6),
        eCPU_GPU_FPS(7);

        private int _value;
        private BottleNeckType(final int value) { _value = value;}
        public int getValue(){
            return _value;
        }
    }

    /**
     * Ordered by severity from 0 upward, with -1 for an unreadable or unsupported state.
     */
    enum ThrottlingState
    {
        eThrottlingState_NOTSUPPORTED(-1),
        eThrottlingState_NONE(0),
        eThrottlingState_LIGHT(1),
        eThrottlingState_MODERATE(2),
        eThrottlingState_SEVERE(3),
        eThrottlingState_CRITICAL(4),
        eThrottlingState_EMERGENCY(5),
        eThrottlingState_SHUTDOWN(6);

        private int _value;
        private ThrottlingState(final int value) { _value = value;}
        public int getValue(){
            return _value;
        }
    }

    /**
     * The helper compares the int a caller passes with these values to pick a source.
     */
    enum ThrottlingMeasureCategoryType
    {
        eCategory_None(-1),
        eCategory_Power(0),
        eCategory_HardwareTemperature(1),
        eCategory_SamsungSDK(2);

        private int _value;
        private ThrottlingMeasureCategoryType(final int value) { _value = value;}
        public int getValue(){
            return _value;
        }
    }

    /**
     * -1 until the first reported update.
     */
    protected int 		_lastMeasureLevel;
    protected long 	_lastMeasureMillSec;
    protected boolean _isSupportMeasure;

    public abstract void 								onCreate();
    public abstract boolean 							isSupportMeasure();
    public abstract int 								getCurrentLevel();
    public abstract ThrottlingMeasureCategoryType 		getMeasureCategoryType();
    /**
     * Returning true tells the helper this source handled the update and no later source is tried.
     */
    public abstract boolean 							updateThrottlingMeasure(float currentFPS, int throttlingCheckMethodBottleNeckCategory);
    public abstract void 								trySetFrequencyLevel(int level, int throttlingCheckMethodBottleNeckCategory);
}
