/*
 * Shows a list of shelf entries and, once a series is picked, that series' books. Requests go out
 * as broadcasts to a headless ShelfDataFragment, and the answers come back as EventBus events.
 * onStart registers for events and requests the shelf, and onStop unregisters, so events posted
 * while the activity is stopped are not received here. A non-null series puts the list into series
 * mode, which item clicks, shelf reloads and Back all check.
 */
package com.bravano.vvportal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.FragmentManager;

import cn.touchv.abgsSD1.R;

import com.bravano.vvportal.BaseActivity;
import com.bravano.vvportal.cache.BroadcastUtil;
import com.bravano.vvportal.event.bookshelf.SeriesLoadedEvent;
import com.bravano.vvportal.event.bookshelf.ShelfLoadedEvent;
import com.bravano.vvportal.fragment.shelf.ShelfDataFragment;
import com.bravano.vvportal.goods.GoodsTypeUtil;
import com.bravano.vvportal.model.MediaPlaylist;
import com.bravano.vvportal.model2.Book;
import com.bravano.vvportal.model2.BookGoods;
import com.bravano.vvportal.model2.ReadSession;
import com.bravano.vvportal.multimedia.playback.MultimediaService;
import com.bravano.vvportal.multimedia.player.PlaybackBundle;
import com.bravano.vvportal.v0.helper.BookOpener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

public class BookStoreActivity extends BaseActivity {

    /**
     * Last shelf delivered by ShelfLoadedEvent, kept during series mode so that Back can redraw
     * it.
     */
    private final ArrayList<ReadSession> shelf = new ArrayList<>();

    private ArrayAdapter<String> adapter;

    private BookGoods series;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_store);
        ListView list = findViewById(R.id.shelf_list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        list.setEmptyView(findViewById(R.id.shelf_empty));
        // In series mode positions index series.subBooks, otherwise they index shelf, matching
        // what the adapter currently shows.
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (series != null) {
                BookOpener.getInstance().openBookObject(this, series.subBooks.get(position));
                return;
            }
            ReadSession session = shelf.get(position);
            if (GoodsTypeUtil.isBook(session)) {
                BookOpener.getInstance().openBookObject(this, (Book) session.book);
            } else if (GoodsTypeUtil.isSeries(session)) {
                // A series is not opened here: the broadcast asks for its books, and the reply
                // arrives as SeriesLoadedEvent.
                BroadcastUtil.sendBroadcast(new Intent("BS_SERIES_GET_DATA").putExtra("KEY_BOOKSHELF_SERIES_ID", session.book.id));
            }
        });
        FragmentManager fm = getSupportFragmentManager();
        // The tag check keeps a recreated activity from adding a second data fragment, and
        // commitNow attaches it before onStart sends the first request.
        if (fm.findFragmentByTag("FRAG_SHELF_DATA") == null) {
            fm.beginTransaction().add(new ShelfDataFragment(), "FRAG_SHELF_DATA").commitNow();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        BroadcastUtil.sendBroadcast(new Intent("BS_GET_DATA"));
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShelfLoaded(ShelfLoadedEvent event) {
        shelf.clear();
        shelf.addAll(event.shelf);
        // While a series is displayed, the new shelf is stored but not drawn, so the series list
        // stays on screen.
        if (series == null) {
            showShelf();
        }
    }

    private void showShelf() {
        adapter.clear();
        for (ReadSession session : shelf) {
            adapter.add(session.book.name);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSeriesLoaded(SeriesLoadedEvent event) {
        series = event.goods;
        adapter.clear();
        for (Book book : series.subBooks) {
            adapter.add(book.name);
        }
    }

    @Override
    public void onBackPressed() {
        // The first Back leaves series mode and redraws the shelf, and only a second Back closes
        // the activity.
        if (series == null) {
            super.onBackPressed();
            return;
        }
        series = null;
        showShelf();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMediaPlaylist(MediaPlaylist playlist) {
        // A negative playlist position is clamped to 0, so -1 starts playback at the first item.
        MultimediaService.start(this, new PlaybackBundle(playlist.source, null, playlist.media, null,
                Math.max(playlist.position, 0)));
    }
}
