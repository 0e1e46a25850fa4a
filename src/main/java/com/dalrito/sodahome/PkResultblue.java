/*
 * Shows the same score screen as PkResult, but inflates the pkblue layout. The RED and BLUE intent
 * extras fill the pkR and pkB labels. An image tap and the back key both lead into GoMainPage,
 * which sends a fixed Send_3A command and a second later starts the next activity.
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

public class PkResultblue extends MRAActivity {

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
		setContentView(R.layout.pkblue);
		// NextPage is set in onCreate, before either exit path can run.
		Variable.NextPage = Variable.Page.GameResultsActivity;
		config = Config.getInstance(this);
		imageView = (ImageView) findViewById(R.id.imageView6);

		pkR = (TextView) findViewById(R.id.pkR);
		pkB = (TextView) findViewById(R.id.pkB);
		int red1 = getIntent().getIntExtra("RED", 0);
		int blue1 = getIntent().getIntExtra("BLUE", 0);
		pkR.setText(String.valueOf(red1));
		pkB.setText(String.valueOf(blue1));
		imageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				GoMainPage();
			}
		});

		// Here the dialog is shown before the score labels may be hidden; in the other two screens
		// the order is reversed.
		if (config.getSimplifyStyle() != 0) {
			MyAlert.showNMNS_QRCode_dialog(this,
					new MyAlert.OnDialogClickListener() {
						@Override
						public void onDialogClick(View arg0, boolean is_ok) {

						}
					});
		}

		// INVISIBLE keeps the labels' space in the layout, so nearby views do not move.
		if (Variable.nowItem == 8) {
			pkR.setVisibility(View.INVISIBLE);
			pkB.setVisibility(View.INVISIBLE);
		}

	}

	private void GoMainPage() {
		Variable.protocol_App.Send_3A("00,00,00,00,00,00,00,00");

		// The next activity starts 1000 ms after Send_3A is called, and finish() then removes this
		// screen from the back stack.
		Variable.TimerLoop.postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent;
				if (config.getSimplifyStyle() != 0) {
					Variable.LastPage = Variable.NowPage;
					Variable.NowPage = Variable.Page.MainActivity;
					intent = new Intent(PkResultblue.this, SimplifyActivity.class);
				} else {

					intent = new Intent(PkResultblue.this, MenuActivity.class);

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
