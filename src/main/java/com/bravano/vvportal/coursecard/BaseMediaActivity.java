/*
 * Base screen for course-card media that reads launch parameters from the Intent, restores saved
 * flags and position, then binds to a CourseCardViewModel whose live data supply the statistic
 * book, playback state and card record. Open and close statistics are sent only once the statistic
 * book is present. Earlier requests set pending flags that survive recreation through the
 * saved-state Bundle and are replayed when the view model reports it is loaded. Subclasses react
 * to loaded lists and to initialisation through overridable hooks.
 */
package com.bravano.vvportal.coursecard;

import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

import com.bravano.vvportal.BaseActivity;
import com.bravano.vvportal.course.dao.AudioTrack;
import com.bravano.vvportal.course.dao.CourseCardRecord;
import com.bravano.vvportal.course.dao.CoursePptItem;
import com.bravano.vvportal.model2.Book;
import com.bravano.vvportal.multimedia.player.HlsUrlBuilder;
import com.bravano.vvportal.multimedia.player.MediaPlaybackState;
import com.bravano.vvportal.record.RecordIntentService;
import com.bravano.vvportal.statistic.StatisticService;

import java.util.List;

public abstract class BaseMediaActivity extends BaseActivity {
    protected String sourceName;
    protected int resourceId;
    protected int sourceId;
    protected int chapterIndex;
    protected int sectionIndex;
    protected int resourceType;
    protected int parentId;
    protected int productId;
    protected String token;
    protected String userId;
    protected String deviceId;
    protected boolean skipStatistic;
    protected boolean sign;
    protected String contentKey;
    protected int initialPage;
    protected int savedPosition;
    protected ToolbarMode toolbarMode;
    protected HlsUrlBuilder mediaItem;
    protected Book statisticInfo;
    protected MediaPlaybackState media;
    protected CourseCardRecord cardRecord;
    protected CourseCardViewModel viewModel;
    // Actions requested before the statistic info was loaded; replayed once it is ready.
    protected boolean pendingInit;
    protected boolean pendingRecord;
    protected boolean pendingStatisticStart;
    protected boolean pendingStatisticEnd;

    @Override
    protected void sendStartStatistic() {
        if (skipStatistic)
            return;
        if (statisticInfo != null) {
            StatisticService.sendBookOpen(this, statisticInfo, null, sourceName);
            if (mediaItem != null)
                StatisticService.sendMediaOpen(this, statisticInfo, mediaItem, sourceName);
        } else {
            pendingStatisticStart = true;
        }
    }

    @Override
    protected void sendEndStatistic() {
        if (skipStatistic)
            return;
        if (statisticInfo != null)
            StatisticService.sendBookClose(this, statisticInfo, null, sourceName, mediaItem);
        else
            pendingStatisticEnd = true;
    }

    protected void uploadRecords() {
        if (skipStatistic)
            return;
        RecordIntentService.startUpload();
    }

    /**
     * Called with each value of the loaded live data; only a true value triggers a replay.
     */
    protected void onReadyChanged(Boolean ready) {
        if (ready)
            dispatchPendingActions();
    }

    /**
     * Empty hooks for subclasses; onInitPending runs on a fresh launch from restoreState and again
     * when a pending init is replayed.
     */
    protected void onPagesLoaded(List<AudioTrack> pages) {}

    protected void onItemsLoaded(List<CoursePptItem> items) {}

    protected void onInitPending() {}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData must run first: restoreState reads initialPage and the view model needs the
        // Intent values.
        initData();
        restoreState(savedInstanceState);
        viewModel = new ViewModelProvider(this).get(CourseCardViewModel.class);
        viewModel.setCourseParams(productId, token, userId, deviceId, mediaItem, skipStatistic, sign);
        // Observers use this activity as lifecycle owner, so values are delivered only while it is
        // started.
        viewModel.getCardLive().observe(this, this::setStatisticInfo);
        viewModel.getBookLive().observe(this, this::setMedia);
        viewModel.getLoadedLive().observe(this, this::onReadyChanged);
        viewModel.getCourseLive().observe(this, this::setCardRecord);
        viewModel.getItemListLive().observe(this, this::onPagesLoaded);
        viewModel.getSignListLive().observe(this, this::onItemsLoaded);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys here must match those read in restoreState; a mismatch drops the value, and a flag
        // then reads false.
        outState.putBoolean("b3", pendingInit);
        outState.putBoolean("b4", pendingRecord);
        outState.putBoolean("b5", pendingStatisticStart);
        outState.putBoolean("b6", pendingStatisticEnd);
        outState.putInt("a5", savedPosition);
        outState.putSerializable("b2", toolbarMode);
    }

    private void restoreState(Bundle savedInstanceState) {
        // Fresh launch: run the init hook at once, start at the page from the Intent and show both
        // toolbars.
        if (savedInstanceState == null) {
            onInitPending();
            savedPosition = initialPage;
            toolbarMode = ToolbarMode.SHOW_ALL;
        } else {
            savedPosition = savedInstanceState.getInt("a5");
            toolbarMode = (ToolbarMode) savedInstanceState.getSerializable("b2");
            pendingInit = savedInstanceState.getBoolean("b3", false);
            pendingRecord = savedInstanceState.getBoolean("b4", false);
            pendingStatisticStart = savedInstanceState.getBoolean("b5", false);
            pendingStatisticEnd = savedInstanceState.getBoolean("b6", false);
        }
    }

    private void dispatchPendingActions() {
        // Nothing is replayed when statistics are off, and flags stay set until the book arrives.
        // Start is replayed before end so a deferred close never precedes its open. Each flag is
        // cleared before its call, so the resent event goes out rather than being marked pending
        // again.
        if (skipStatistic)
            return;
        if (statisticInfo != null) {
            if (pendingStatisticStart) {
                pendingStatisticStart = false;
                sendStartStatistic();
            }
            if (pendingStatisticEnd) {
                pendingStatisticEnd = false;
                sendEndStatistic();
            }
            if (pendingInit) {
                pendingInit = false;
                onInitPending();
            }
            if (pendingRecord) {
                pendingRecord = false;
                uploadRecords();
            }
        }
    }

    private void setStatisticInfo(Book book) {
        statisticInfo = book;
    }

    private void setMedia(MediaPlaybackState media) {
        this.media = media;
    }

    private void setCardRecord(CourseCardRecord record) {
        cardRecord = record;
    }

    /**
     * Missing int extras default to -1 for ids and type and to 0 for chapter, section and initial
     * page; missing strings and the media item stay null.
     */
    private void initData() {
        Intent intent = getIntent();
        sourceName = intent.getStringExtra("a1");
        resourceId = intent.getIntExtra("a2", -1);
        sourceId = intent.getIntExtra("a16", -1);
        chapterIndex = intent.getIntExtra("a3", 0);
        sectionIndex = intent.getIntExtra("a4", 0);
        resourceType = intent.getIntExtra("a8", -1);
        parentId = intent.getIntExtra("a13", -1);
        productId = intent.getIntExtra("a6", -1);
        token = intent.getStringExtra("a11");
        userId = intent.getStringExtra("a9");
        deviceId = intent.getStringExtra("a10");
        skipStatistic = intent.getBooleanExtra("a12", false);
        sign = intent.getBooleanExtra("a17", false);
        mediaItem = (HlsUrlBuilder) intent.getSerializableExtra("a7");
        contentKey = intent.getStringExtra("a14");
        initialPage = intent.getIntExtra("a15", 0);
    }
}
