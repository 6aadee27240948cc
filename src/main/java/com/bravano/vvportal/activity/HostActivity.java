/*
 * Runs a card-flipping screen for a book on top of the viewModel inherited from BaseMediaActivity.
 * createIntent packs the book, its first playback URL and the member credentials into extras.
 * onCreate wires the previous and next buttons and observes the page index. Loaded pages arrive
 * through onPagesLoaded and loaded items through an EventBus ItemLoadedEvent. The page index then
 * decides what is shown: 0 advances to the next card, 2 shows the back and any other value shows
 * the front.
 */
package com.bravano.vvportal.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import cn.touchv.abgsSD1.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.course.dao.AudioTrack;
import com.bravano.vvportal.course.ui.ppt.PPTPaintFragment;
import com.bravano.vvportal.coursecard.BaseMediaActivity;
import com.bravano.vvportal.database.dao3.ResourceDao;
import com.bravano.vvportal.database.manager.connection.ClassroomDatabaseHolder;
import com.bravano.vvportal.login.session.Member;
import com.bravano.vvportal.model.ItemLoadedEvent;
import com.bravano.vvportal.model2.Book;
import com.bravano.vvportal.multimedia.player.HlsUrlBuilder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

public class HostActivity extends BaseMediaActivity {

    private TextView cardText;

    private List<AudioTrack> cards;

    private ItemLoadedEvent card;

    /**
     * Reads playback URLs from the classroom database and closes it in finally; with no URLs the
     * a7 extra is null. Expects a current member, whose id is sent as a string.
     */
    public static Intent createIntent(Context context, Book book) {
        List<HlsUrlBuilder> lessons;
        try {
            lessons = ResourceDao.getInstance().queryPlaybackState(ClassroomDatabaseHolder.getInstance().openDatabase(),
                    book.id, book.bookType, false, false).urlList;
        } finally {
            ClassroomDatabaseHolder.getInstance().closeDatabase();
        }
        Member member = BaseApplication.instance.getCurrentUser();
        return new Intent(context, HostActivity.class)
                .putExtra("a1", book.name)
                .putExtra("a6", book.id)
                .putExtra("a7", lessons.isEmpty() ? null : lessons.get(0))
                .putExtra("a9", String.valueOf(member.id))
                .putExtra("a11", member.token);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_host);
        cardText = findViewById(R.id.card_text);
        findViewById(R.id.card_previous).setOnClickListener(v -> viewModel.previousPage());
        findViewById(R.id.card_next).setOnClickListener(v -> viewModel.nextPage());
        viewModel.getPageIndexLive().observe(this, this::onPageChanged);
        if (sign) {
            PPTPaintFragment.addToContainer(getSupportFragmentManager(), R.id.card_page);
        }
        EventBus.getDefault().register(this);
        viewModel.refresh(true);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        uploadRecords();
        super.onDestroy();
    }

    @Override
    protected void onPagesLoaded(List<AudioTrack> pages) {
        cards = pages;
        if (!pages.isEmpty()) {
            // The saved position is clamped to the last card, so 7 with 5 pages shows card 4, and
            // an empty list shows nothing.
            showCard(Math.min(savedPosition, pages.size() - 1));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onItemLoaded(ItemLoadedEvent event) {
        card = event;
        // Index 1 makes onPageChanged show the front of the newly loaded card.
        viewModel.setPageIndex(1);
    }

    public void onExamPathEmpty() {
        Toast.makeText(this, R.string.exam_path_empty, Toast.LENGTH_SHORT).show();
    }

    public void onNetworkUnavailable() {
        Toast.makeText(this, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
    }

    private void showCard(int position) {
        // Recorded before loading, so a later onPagesLoaded starts from this card.
        savedPosition = position;
        viewModel.loadItemAsync(cards.get(position), position);
    }

    private void onPageChanged(Integer index) {
        // Index changes are ignored until the first item has loaded.
        if (card == null) {
            return;
        }
        if (index == 0) {
            // Wraps to the first card after the last one: position 4 of 5 gives (4 + 1) % 5 = 0.
            showCard((card.position + 1) % cards.size());
        } else {
            // The label is one-based, so position 2 of 10 shows "3/10" above the card text.
            cardText.setText((card.position + 1) + "/" + cards.size() + "\n" + (index == 2 ? card.reverse : card.front));
        }
    }
}
