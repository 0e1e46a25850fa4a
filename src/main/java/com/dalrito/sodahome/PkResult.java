/*
 * Shows a score screen. onCreate puts the RED and BLUE integer extras from the launching intent
 * into two labels. A tap on the image or the back key calls GoMainPage, which sends a fixed
 * Send_3A command, waits one second, opens SimplifyActivity or MenuActivity and finishes this
 * activity. Shared Variable fields carry the page state across screens.
 */
package com.dalrito.sodahome;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrito.base.MyAlert;
import com.dalrito.library.Config;
import com.dalrito.library.MRAActivity;
import com.dalrito.library.Variable;

public class PkResult extends MRAActivity {

	@Override
	public void InitIntenerface() {

	}

	@Override
	public void InitParmeter() {

	}

	@Override
	public void InitTouch() {
	}

	ImageView imageView;
	ImageView imageView2;
	TextView pkR;
	TextView pkB;

	private Config config;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pkred1);

		config = Config.getInstance(this);

		Variable.NextPage = Variable.Page.GameResultsActivity;
		imageView = (ImageView) findViewById(R.id.imageView6);

		pkR = (TextView) findViewById(R.id.pkR);
		pkB = (TextView) findViewById(R.id.pkB);
		// A missing extra reads as 0, so a launch without scores shows "0" on that side.
		int red1 = getIntent().getIntExtra("RED", 0);
		int blue1 = getIntent().getIntExtra("BLUE", 0);
		pkR.setText(String.valueOf(red1));
		pkB.setText(String.valueOf(blue1));
		imageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				GoMainPage();
			}
		});
		if (Variable.nowItem == 8) {
			pkR.setVisibility(View.INVISIBLE);
			pkB.setVisibility(View.INVISIBLE);
		}

		// GoMainPage uses the same nonzero simplify-style test to pick SimplifyActivity, so this
		// dialog is shown only in that mode.
		if (config.getSimplifyStyle() != 0) {
			MyAlert.showNMNS_QRCode_dialog(this,
					new MyAlert.OnDialogClickListener() {
						@Override
						public void onDialogClick(View arg0, boolean is_ok) {

						}
					});
		}

	}

	private void GoMainPage() {
		Variable.protocol_App.Send_3A("00,00,00,00,00,00,00,00");
		Variable.TimerLoop.postDelayed(new Runnable() {
			@Override
			public void run() {

				Intent intent;
				if (config.getSimplifyStyle() != 0) {
					// Only this branch records LastPage and NowPage; the MenuActivity branch
					// leaves both unchanged.
					Variable.LastPage = Variable.NowPage;
					Variable.NowPage = Variable.Page.MainActivity;
					intent = new Intent(PkResult.this, SimplifyActivity.class);
				} else {

					intent = new Intent(PkResult.this, MenuActivity.class);

				}
				startActivity(intent);
				overridePendingTransition(R.anim.back_left_in,
						R.anim.back_right_out);
				 finish();
			}
		}, 1000);
	}

	@Override
	public void setBackKeyClick() {
		GoMainPage();
	}

}
