/*
 * Turns a web request into a tapp-selection event and posts it on the event bus from the
 * activity's UI thread. The fields are filled before call runs. Call joins params into a query
 * string, then picks one selector in fixed priority: id, internal name, show name, then position.
 */
package com.Renrivo.android.slitte.web.chaynsCall;

import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.NewChaynsRequestHandler;

import java.util.ArrayList;

public class SelectTappCall extends BaseChaynsCall {
	
	private int id = -1;
	private int position = -1;
	private String showName;
	private String internalName;
	private ArrayList<String> params;

	@Override
	public void call(final NewChaynsRequestHandler _requestHandler) {
		
		String urlParams = null;
		
		// Null or empty params leave urlParams null, so the event carries no parameters; for
		// example [a=1, b=2] becomes "a=1&b=2".
		if (params != null && params.size() > 0) {
			urlParams = "";
			for (int i = 0; i < params.size(); i++) {
				urlParams += (i == 0 ? "" : "&") + params.get(i);
			}
		}
		// Copied into a final local so the anonymous Runnable can capture it.
		final String fURLParams = urlParams;
		

		
		if (_requestHandler.getActivity() != null) {
			_requestHandler.getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// The id default of -1 means unset, so only non-negative ids or -2 count. The
					// first set selector wins, and if none is set nothing is posted.
					if (SelectTappCall.this.id > -1 || SelectTappCall.this.id == -2) {
						EventBus.getInstance().post(new OnSelectTapEvent(SelectTappCall.this.id, fURLParams, OnSelectTapEvent.TapEventType.TAPPID));						
					} else if (SelectTappCall.this.internalName != null) {
						EventBus.getInstance().post(new OnSelectTapEvent(SelectTappCall.this.internalName, fURLParams, OnSelectTapEvent.TapEventType.NAME));
					} else if (SelectTappCall.this.showName != null) {
						EventBus.getInstance().post(new OnSelectTapEvent(SelectTappCall.this.showName, fURLParams, OnSelectTapEvent.TapEventType.TEXT));
					} else if (SelectTappCall.this.position > -1) {
						EventBus.getInstance().post(new OnSelectTapEvent(SelectTappCall.this.position, fURLParams, OnSelectTapEvent.TapEventType.POSITION));
					}
						
				}
			});
		}
	}

}
