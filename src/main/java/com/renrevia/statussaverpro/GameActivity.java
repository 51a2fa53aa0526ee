/*
 * Builds a list of games from the game_prices string array, pairing each price with the drawable
 * at the same index, and shows it in a vertical RecyclerView. A tap that the adapter forwards is
 * answered with a short toast of that game's price.
 */
package com.renrevia.statussaverpro;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrevia.statussaverpro.adapter.GameAdapter;
import com.renrevia.statussaverpro.upload.Game;

import java.util.ArrayList;
import java.util.List;

/**
 * Opened by RewardsFragment's button: lists the games (a price and an icon each) through
 * GameAdapter; a tap on a game's icon tells its price.
 */
public class GameActivity extends AppCompatActivity implements GameAdapter.OnMessageListener {

    private final List<Game> games = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);

        String[] prices = getResources().getStringArray(R.array.game_prices);
        int[] icons = {R.drawable.game_1, R.drawable.game_2, R.drawable.game_3};
        // Prices and icons are matched by index, so game_prices must hold at most three entries,
        // one for each icon.
        for (int i = 0; i < prices.length; i++) {
            games.add(new Game(prices[i], icons[i]));
        }

        RecyclerView gameList = findViewById(R.id.game_list);
        gameList.setLayoutManager(new LinearLayoutManager(this));
        // The activity is passed twice: once as the context and once as the listener that receives
        // row clicks.
        gameList.setAdapter(new GameAdapter(this, games, this));
    }

    @Override
    public void OnMessageClick(int position, View view) {
        // position indexes the same games list the adapter was built from, so it selects the
        // tapped game's price for the game_price format string.
        Toast.makeText(this, getString(R.string.game_price, games.get(position).getPrice()),
                Toast.LENGTH_SHORT).show();
    }
}
