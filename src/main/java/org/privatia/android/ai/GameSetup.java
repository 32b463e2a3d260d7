/*
 * Shows the setup layout and, when Start is clicked, turns the four spinner positions into the
 * "prefs" ints that the board reads, opens AI and finishes itself so Back does not return here.
 */
package org.privatia.android.ai;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;

/**
 * Chooses the opponent, level, seat and board, writes them to the "prefs" that AI reads and opens
 * the board.
 */
public class GameSetup extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup);

		findViewById(R.id.start).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SharedPreferences.Editor editor = getSharedPreferences("prefs", MODE_PRIVATE).edit();
				// Position 0 stores ai 1 and any other position stores 0, so the first opponent
				// entry means playing the computer.
				editor.putInt("ai", selected(R.id.opponent) == 0 ? 1 : 0);
				editor.putInt("aiLevel", selected(R.id.level) + 1);
				editor.putInt("player", selected(R.id.seat) + 1);
				// Size position 0 gives 19 and any other gives 13.
				editor.putInt("size", selected(R.id.size) == 0 ? 19 : 13);
				editor.commit();
				startActivity(new Intent(GameSetup.this, AI.class));
				finish();
			}
		});
	}

	private int selected(int id) {
		return ((Spinner) findViewById(id)).getSelectedItemPosition();
	}
}
