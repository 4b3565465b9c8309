/*
 * Turns PDF actions into viewer behaviour. The constructor subscribes to ExecuteAction commands on
 * the document view's event bus, and each action it receives goes through executeAction. Go-to and
 * named page actions are answered by posting ShowPage commands back on the same bus. URI actions
 * are parsed into a MediaUri and opened as an activity: a YouTube player, a system view intent for
 * other links, or the media dialog for video, gallery and web links and as the fallback when the
 * YouTube player cannot start.
 */
package com.pspdfkit.framework;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.pspdfkit.annotations.actions.Action;
import com.pspdfkit.annotations.actions.GoToAction;
import com.pspdfkit.annotations.actions.NamedAction;
import com.pspdfkit.annotations.actions.URIAction;
import com.pspdfkit.events.Commands;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.media.MediaUri;
import com.pspdfkit.ui.PSPDFFragment;
import com.pspdfkit.ui.PSPDFMediaDialog;
import com.pspdfkit.ui.PSPDFYouTubeActivity;

import rx.functions.Action1;

public final class ActionResolver {

  /** Instance of PDF viewer fragment for which we are resolving actions. */
  private final PSPDFFragment fragment;

  /** DocumentView from which we get source PDFDocument instance. */
  protected final DocumentView controller;

  /** EventBus used for viewer communication. */
  protected final EventBus eventBus;

  /** Creates new ActionResolver for desired {@link PSPDFFragment} and {@link DocumentView}
   *  which executes actions posted on the coordinator's event bus. */
  public ActionResolver(PSPDFFragment fragment, DocumentView controller) {
    this.fragment = fragment;
    this.controller = controller;
    this.eventBus = controller.getEventBus();

    // Every ExecuteAction posted on the bus is routed into executeAction, so any holder of the bus
    // can trigger actions without a reference to this resolver.
    eventBus.eventsWithType(Commands.ExecuteAction.class).subscribe(new Action1<Commands.ExecuteAction>() {
      @Override
      public void call(Commands.ExecuteAction executeAction) {
        executeAction(executeAction.action);
      }
    });
  }

  /** Executes the action on the viewer instance it was created for. */
  public final void executeAction(Action action) {
    // A null action fails here with a NullPointerException before any dispatch happens.
    action.toString();

    // The label lets inner-switch cases end the whole dispatch; a plain break inside the media
    // switch only leaves that switch and falls through to the media dialog launch.
    actionSwitch:
    switch (action.getType()) {
      case GOTO:
        // The GoTo page index is forwarded as is, without the clamping that named actions get.
        int pageIndex = ((GoToAction) action).getPage();
        eventBus.post(new Commands.ShowPage(pageIndex));
        break;

      case URI:
        final URIAction uriAction = (URIAction) action;
        final String uri = uriAction.getUri();
        if (uri != null) {
          final Context context = fragment.getContext();
          // Without a context no activity can be started, so the action is dropped silently.
          if (context == null) {
            break;
          }

          MediaUri mediaUri = MediaUri.parse(uri);

          // Media types that are not handled otherwise are opened with PSPDFMediaDialog below.
          switch (mediaUri.getType()) {
            case VIDEO_YOUTUBE:
              // When playback is disabled, the break at the end of this case skips the media
              // dialog too, so the link does nothing.
              if (fragment.getConfiguration().isVideoPlaybackEnabled()) {
                try {
                  // Probes whether the player class can be loaded; if it cannot,
                  // ClassNotFoundException takes the fallback path.
                  Class.forName("com.pspdfkit.ui.PSPDFYouTubeActivity");
                  Intent intent = new Intent(context, PSPDFYouTubeActivity.class);
                  intent.putExtra("PSPDFKit.MediaURI", mediaUri);
                  context.startActivity(intent);
                } catch (ClassNotFoundException e) {
                  PDFLog.logInfoWithThrowable("PSPDFKit.ActionResolver", e, "YouTube API dependency not found, opening video with PSPDFMediaDialog.");
                  // This break only leaves the media switch, so execution continues to the
                  // PSPDFMediaDialog launch, which acts as the fallback player.
                  break;
                } catch (ActivityNotFoundException e) {
                  PDFLog.logInfoWithThrowable("PSPDFKit.ActionResolver", e, "PSPDFYouTubeActivity not found - make sure it's declared in manifest, opening video with PSPDFMediaDialog.");
                  break;
                }
              }
              // Reached after the player starts or when playback is disabled; ends dispatch
              // without opening the dialog.
              break actionSwitch;

            case VIDEO_MEDIA:
            case GALLERY:
            case WEB:
              // These types only leave the media switch and so reach the media dialog launch
              // below.
              break;

            case OTHER:
              // If we can't open this type of uri internally, open it some other way.
              final Intent otherAction = new Intent(Intent.ACTION_VIEW, mediaUri.getParsedUri());
              try {
                context.startActivity(otherAction);
              } catch (ActivityNotFoundException e) {
                PDFLog.logErrorThrowable("PSPDFKit.ActionResolver", e, "Could not find an activity to open " + mediaUri.getUri());
              }
              // Links of type OTHER never reach the media dialog; a missing handler is only
              // logged.
              break actionSwitch;

            default:
              // Any other media type ends dispatch without opening anything.
              break actionSwitch;
          }

          Intent intent = new Intent(context, PSPDFMediaDialog.class);
          intent.putExtra("PSPDFKit.MediaURI", mediaUri);
          intent.putExtra("PSPDFKit.VideoPlaybackEnabled", fragment.getConfiguration().isVideoPlaybackEnabled());
          try {
            context.startActivity(intent);
          } catch (ActivityNotFoundException e) {
            PDFLog.logErrorThrowable("PSPDFKit.ActionResolver", e, "Activity PSPDFMediaDialog doesn't exist (make sure it's declared in manifest).");
          }
        }
        break;

      case NAMED:
        NamedAction namedAction = (NamedAction) action;
        // Named actions are ignored while no document is loaded, since the page count is needed
        // for the targets.
        if (controller.getDocument() != null) {
          int page = controller.getPage();
          // Example: with 10 pages lastPage is 9; NEXTPAGE on page 9 clamps 10 back to 9, and
          // PREVIOUSPAGE on page 0 stays at 0.
          int lastPage = controller.getPageCount() - 1;

          switch (namedAction.getNamedActionType()) {
            case NEXTPAGE:
            case GOFORWARD:
              page = GeometryUtils.clamp(page + 1, 0, lastPage);
              eventBus.post(new Commands.ShowPage(page));
              break;
            case PREVIOUSPAGE:
            case GOBACK:
              page = GeometryUtils.clamp(page - 1, 0, lastPage);
              eventBus.post(new Commands.ShowPage(page));
              break;
            case FIRSTPAGE:
              eventBus.post(new Commands.ShowPage(0));
              break;
            case LASTPAGE:
              // lastPage is posted without clamping; with zero pages it is -1.
              eventBus.post(new Commands.ShowPage(lastPage));
              break;
            case GOTOPAGE:
              try {
                // The action string is read as a decimal page index: "42" in a 10-page document
                // clamps to 9, while "abc" or a null string throws NumberFormatException and is
                // only logged.
                page = Integer.parseInt(namedAction.getActionString());
                page = GeometryUtils.clamp(page, 0, lastPage);
                eventBus.post(new Commands.ShowPage(page));
              } catch (NumberFormatException e) {
                PDFLog.logErrorThrowable("PSPDFKit.ActionResolver", e, "Invalid GOTOPAGE named action page: " + namedAction.getActionString());
              }
              break;
            default:
              PDFLog.logWarningMessage("PSPDFKit.ActionResolver", "Unknown named action type: " + namedAction.getNamedActionType());
              break;
          }
        }
        break;
      default:
        // Action types other than GOTO, URI and NAMED are logged and ignored.
        PDFLog.logWarningMessage("PSPDFKit.ActionResolver", "Unknown action " + action + " of type " + action.getType());
        break;
    }
  }

}
