/*
 * Turns one JSON request from a web page into a command object and runs it. The action is matched
 * against ChaynsCommands by name or by number, CALLS gives the BaseChaynsCall subclass for that
 * command, and Gson fills the subclass's fields from the request's value. Every @JSONRequired
 * field, up to BaseChaynsCall, is then checked for null. Only a call that passes reaches
 * call(this) on the UI thread, where it reaches the activity and the web view through the two
 * getters. Any failure is logged and the request is dropped, and nothing is sent back to the page
 * from here.
 */
package com.Renrivo.android.slitte.web;

import android.app.Activity;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.web.chaynsCall.BaseChaynsCall;
import com.Renrivo.android.slitte.web.chaynsCall.BluetoothSearchCall;
import com.Renrivo.android.slitte.web.chaynsCall.CloseInternalURLCall;
import com.Renrivo.android.slitte.web.chaynsCall.CloseOrRemoveSubTappCall;
import com.Renrivo.android.slitte.web.chaynsCall.CreateOrUpdateSubTappCall;
import com.Renrivo.android.slitte.web.chaynsCall.EnablePullToRefreshCall;
import com.Renrivo.android.slitte.web.chaynsCall.HideCaptionButtonCall;
import com.Renrivo.android.slitte.web.chaynsCall.NFCCallbackPersonIDCall;
import com.Renrivo.android.slitte.web.chaynsCall.NFCCallbackRFIDCall;
import com.Renrivo.android.slitte.web.chaynsCall.OpenUserPageCall;
import com.Renrivo.android.slitte.web.chaynsCall.PlaybackSetStreamURLCall;
import com.Renrivo.android.slitte.web.chaynsCall.PlaybackShowPlayIconCall;
import com.Renrivo.android.slitte.web.chaynsCall.RequestGeoLocationCall;
import com.Renrivo.android.slitte.web.chaynsCall.ScanQRCodeCall;
import com.Renrivo.android.slitte.web.chaynsCall.SelectTappCall;
import com.Renrivo.android.slitte.web.chaynsCall.ShowCaptionButtonCall;
import com.Renrivo.android.slitte.web.chaynsCall.ShowInternalURL;
import com.Renrivo.android.slitte.web.chaynsCall.ShowWaitCursorCall;
import com.Renrivo.android.slitte.web.chaynsCall.SpeechToTextCall;
import com.Renrivo.android.slitte.web.chaynsCall.ToggleTitleImageCall;
import com.Renrivo.android.slitte.web.chaynsCall.UploadImageCall;
import com.Renrivo.android.slitte.web.chaynsCall.validation.JSONRequired;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.util.EnumMap;
import java.util.Map;

/**
 * Context of the JS requests of one web view: its activity and the web view itself.
 */
public class NewChaynsRequestHandler {

    /**
     * Filled once by the static block. A command without an entry here counts as unknown in
     * handle, even when its name or number matches the action.
     */
    private static final Map<ChaynsCommands, Class<? extends BaseChaynsCall>> CALLS = new EnumMap<>(ChaynsCommands.class);

    static {
        CALLS.put(ChaynsCommands.SHOW_CAPTIONBUTTON, ShowCaptionButtonCall.class);
        CALLS.put(ChaynsCommands.HIDE_CAPTIONBUTTON, HideCaptionButtonCall.class);
        CALLS.put(ChaynsCommands.SHOW_WAITCURSOR, ShowWaitCursorCall.class);
        CALLS.put(ChaynsCommands.ENABLE_PTR, EnablePullToRefreshCall.class);
        CALLS.put(ChaynsCommands.TOGGLE_TITLE_IMAGE, ToggleTitleImageCall.class);
        CALLS.put(ChaynsCommands.CREATE_OR_UPDATE_SUBTAPP, CreateOrUpdateSubTappCall.class);
        CALLS.put(ChaynsCommands.CLOSE_OR_REMOVE_SUBTAPP, CloseOrRemoveSubTappCall.class);
        CALLS.put(ChaynsCommands.NFC_CALLBACK_PERSONID, NFCCallbackPersonIDCall.class);
        CALLS.put(ChaynsCommands.NFC_CALLBACK_RFID, NFCCallbackRFIDCall.class);
        CALLS.put(ChaynsCommands.REQUEST_GEO_LOCATION, RequestGeoLocationCall.class);
        CALLS.put(ChaynsCommands.BLUETOOTH_SEARCH, BluetoothSearchCall.class);
        CALLS.put(ChaynsCommands.PLAYBACK_CONTROL_SET_STREAMURL, PlaybackSetStreamURLCall.class);
        CALLS.put(ChaynsCommands.PLAYBACK_CONTROL_SHOW_PLAY_ICON, PlaybackShowPlayIconCall.class);
        CALLS.put(ChaynsCommands.SCAN_QR_CODE, ScanQRCodeCall.class);
        CALLS.put(ChaynsCommands.SPEECH_TO_TEXT, SpeechToTextCall.class);
        CALLS.put(ChaynsCommands.FILE_CHOOSER, UploadImageCall.class);
        CALLS.put(ChaynsCommands.SELECT_TAB, SelectTappCall.class);
        // Two commands map to SelectTappCall, so either action builds the same call class.
        CALLS.put(ChaynsCommands.SELECT_TAB_WITH_PARAMS, SelectTappCall.class);
        CALLS.put(ChaynsCommands.OPEN_USER_PAGE, OpenUserPageCall.class);
        CALLS.put(ChaynsCommands.SHOW_URL, ShowInternalURL.class);
        CALLS.put(ChaynsCommands.CLOSE_INTERNAL_URL, CloseInternalURLCall.class);
    }

    /**
     * Fixed at construction and shared by every call this handler runs. The activity may be of any
     * type, which is why several calls check it with instanceof before casting.
     */
    private final Activity m_activity;
    private final ChaynsWebView m_webView;

    public NewChaynsRequestHandler(Activity _activity, ChaynsWebView _webView) {
        m_activity = _activity;
        m_webView = _webView;
    }

    public Activity getActivity() {
        return m_activity;
    }

    public ChaynsWebView getWebView() {
        return m_webView;
    }

    /**
     * Runs a request {"action": command number or name, "value": {params}} on the UI thread.
     * Unknown commands, bad JSON and missing required fields are logged and ignored.
     */
    public void handle(String _json) {
        try {
            // A body that is not an object makes getAsJsonObject throw. A missing action makes get
            // return null, so getAsString throws. Both cases end in the catch below.
            JsonObject request = JsonParser.parseString(_json).getAsJsonObject();
            String action = request.get("action").getAsString();
            Class<? extends BaseChaynsCall> type = null;
            // There is no break, so every command is compared. If several match, the last one in
            // enum order sets type, even to null when it has no CALLS entry. A number sent as the
            // action is compared through its string form with String.valueOf(getValue()).
            for (ChaynsCommands command : ChaynsCommands.values()) {
                if (action.equals(command.name()) || action.equals(String.valueOf(command.getValue()))) {
                    type = CALLS.get(command);
                }
            }
            if (type == null) {
                Logger.e("Unknown chayns call: " + action);
                return;
            }
            // A missing or JSON-null value becomes an empty object. Gson would return null for
            // JsonNull, and field.get could not read fields of a null call. With {}, Gson builds
            // an instance with default fields, and the check below names the first required field
            // that is missing.
            JsonElement value = request.get("value");
            final BaseChaynsCall call = new Gson().fromJson(value == null || value.isJsonNull() ? new JsonObject() : value, type);
            // Walks from the concrete class up to, but not into, BaseChaynsCall, so inherited
            // fields are checked too. For example, NFCCallbackRFIDCall's required enabled is
            // declared in NFCCallbackPersonIDCall. Primitive fields come back boxed and are never
            // null, so the annotation only has an effect on reference types such as Boolean or
            // Integer.
            for (Class<?> c = type; c != BaseChaynsCall.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    // Needed so that field.get can read private fields.
                    field.setAccessible(true);
                    if (field.isAnnotationPresent(JSONRequired.class) && field.get(call) == null) {
                        Logger.e("Chayns call " + action + " misses " + field.getName());
                        return;
                    }
                }
            }
            // The call goes to the web view's runOnUiThread with this handler as its context.
            m_webView.runOnUiThread(() -> call.call(this));
        } catch (Exception ex) {
            // One catch covers parse errors, Gson type mismatches, a missing action and reflection
            // failures. The raw JSON is logged together with the exception.
            Logger.e("Bad chayns call " + _json + ": " + ex);
        }
    }
}
