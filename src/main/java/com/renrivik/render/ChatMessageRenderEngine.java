/*
 * Sets up the base RenderEngine for chat messages. It passes the sync and async image providers up
 * to the base class, then registers span matchers in a fixed order: first the injected set, then a
 * mention matcher wrapping the roster matcher, then one explicit matcher per static emoticon. It
 * also adds four tag handler extensions. The class is the mention click listener as well: a tapped
 * mention is looked up in the user repository and either opens that user's chat or shows a short
 * toast.
 */
package com.renrivik.render;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Toast;

import com.renrivik.beta.R;
import com.renrivik.model.Emoticon;
import com.renrivik.model.User;
import com.renrivik.renderEngine.ImageProvider;
import com.renrivik.renderEngine.RenderEngine;
import com.renrivik.renderEngine.matchers.EmoticonMatcher;
import com.renrivik.renderEngine.matchers.ExplicitEmoticonMatcher;
import com.renrivik.renderEngine.matchers.MentionMatcher;
import com.renrivik.renderEngine.matchers.SpanMatcher;
import com.renrivik.renderEngine.taghandlers.AuiIconTagHandler;
import com.renrivik.renderEngine.taghandlers.CodeTagHandler;
import com.renrivik.renderEngine.taghandlers.RenriVikStyledSpanHandler;
import com.renrivik.renderEngine.taghandlers.ListTagHandler;
import com.renrivik.repositories.StaticEmoticons;
import com.renrivik.repositories.UserRepository;
import com.renrivik.services.AppStateManager;

import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class ChatMessageRenderEngine extends RenderEngine implements MentionMatcher.MentionClickListener {

    /**
     * The constructor uses this field for assets and resources, and onMentionClick uses it for the
     * not-found toast.
     */
    private final Context context;
    /**
     * addStaticEmoticonMatchers reads this field, so it must be assigned before that method runs
     * in the constructor.
     */
    private final EmoticonMatcher.EmoticonProvider emoticonProvider;
    private final UserRepository userRepo;
    private final AppStateManager appState;

    public ChatMessageRenderEngine(@Sync ImageProvider syncImageProvider,
                                   @Async ImageProvider asyncImageProvider,
                                   Context context,
                                   RosterMentionMatcher mentionMatcher,
                                   Set<SpanMatcher> matchers,
                                   EmoticonMatcher.EmoticonProvider emoticonProvider,
                                   UserRepository userRepo,
                                   AppStateManager appState) {
        super(syncImageProvider, asyncImageProvider);
        this.context = context;
        this.emoticonProvider = emoticonProvider;
        this.userRepo = userRepo;
        this.appState = appState;

        // Matchers are added in the order the injected Set iterates, and that order depends on the
        // Set's implementation.
        for (SpanMatcher matcher : matchers) {
            addMatcher(matcher);
        }
        // Passing this as the listener routes taps on mentions to onMentionClick below.
        addMatcher(new MentionMatcher(mentionMatcher, this));
        // This call comes after emoticonProvider is assigned, because each static emoticon matcher
        // is built with that provider.
        addStaticEmoticonMatchers();


        //need to add these manually
        Typeface auiTypeface = Typeface.createFromAsset(context.getAssets(), "atlassianicons.ttf");
        addTagHandlerExtension(new AuiIconTagHandler(auiTypeface));
        addTagHandlerExtension(new RenriVikStyledSpanHandler());
        addTagHandlerExtension(new CodeTagHandler());
        // The list indent is a dimension resource converted to whole pixels for the current
        // screen.
        addTagHandlerExtension(new ListTagHandler(context.getResources().getDimensionPixelSize(R.dimen.standard_message_space)));
    }


    private void addStaticEmoticonMatchers() {
        // One matcher is built per static emoticon from its regex, so N emoticons add N matchers.
        for (Emoticon em : StaticEmoticons.EMOTICONS) {
            addMatcher(new ExplicitEmoticonMatcher(emoticonProvider, em.regex));
        }
    }

    //START MentionClickListener

    @Override
    public void onMentionClick(View v, String mentionName) {
        // StringUtils.isEmpty treats both null and an empty string as empty, so such taps do
        // nothing.
        if (!StringUtils.isEmpty(mentionName)) {
            // Only the first "@" is removed. For example, "@bob" becomes "bob" and "@@bob" becomes
            // "@bob". The toast below still shows the original text.
            String trimmedMentionName = mentionName.replaceFirst("@","");
            // This blocks the calling thread until the repository's observable emits its first
            // item.
            User u = userRepo.getUserByMentionName(trimmedMentionName).toBlocking().first();
            if(u!=null){
                // The chat is opened from the clicked view's context rather than the stored
                // context, using the found user's jid.
                appState.showChat(v.getContext(), u.jid, true);
            } else {
                //No user has this mention name. Tell user.
                Toast.makeText(context, String.format("Oops! Can't find %s", mentionName), Toast.LENGTH_SHORT).show();
            }
        }
    }

    //END MentionClickListener
}
