/*
 * When the request handler has an activity, this posts a tapp-selection event by id with the fixed
 * id -2 and no URL parameters. Nothing else is read or sent.
 */
package com.Renrivo.android.slitte.web.chaynsCall;

import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.NewChaynsRequestHandler;

import java.util.ArrayList;

public class OpenUserPageCall extends BaseChaynsCall {

	private ArrayList<String> params;

	
	@Override
	public void call(final NewChaynsRequestHandler _requestHandler) {
		if (_requestHandler.getActivity() != null) {
			EventBus.getInstance().post(new OnSelectTapEvent(-2, null, OnSelectTapEvent.TapEventType.TAPPID));
		}
	}

}
