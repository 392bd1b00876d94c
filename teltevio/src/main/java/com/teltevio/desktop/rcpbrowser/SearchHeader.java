/*
 * Shows the active filters of the current recipe search as a row of removable chips, and keeps
 * them in step with each query result. onRecipeQueryResultReceived compares the new query with the
 * previous one field by field, and adds or removes only the chips whose filter changed. Deleting a
 * chip clears that filter in the shared RecipeSearchModel and takes the chip off the pane. The
 * folder and tag reload events refresh chip titles. The pane is made visible only while it holds
 * at least one chip.
 */
package com.teltevio.desktop.rcpbrowser;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.clientcore.IAppEventBus;
import com.teltevio.clientcore.indexer.RecipeQuery;
import com.teltevio.clientcore.indexer.RecipeSearchModel;
import com.teltevio.clientcore.rcpbrowser.FolderManager;
import com.teltevio.clientcore.rcpbrowser.IRcpBrowserEventBus;
import com.teltevio.clientcore.rcpbrowser.TagManager;
import com.teltevio.commons.items.Folder;
import com.teltevio.commons.items.ImmutableTagsModel;
import com.teltevio.commons.items.Tag;
import com.teltevio.desktop.R;
import com.teltevio.desktop.controls.Chips;
import com.teltevio.desktop.utils.UIUtils;
import com.google.common.eventbus.Subscribe;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.utils.MaterialDesignIconFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javafx.css.PseudoClass;
import javafx.scene.Node;
import javafx.scene.layout.FlowPane;

import org.apache.commons.lang3.StringUtils;

//-------------------------------------------------
// Header for the search bar
//-------------------------------------------------
public class SearchHeader
	extends FlowPane
{
	/**
	 * Filter chips are created lazily by their getters and then reused, so a given filter always
	 * shows the same instance.
	 */
	private Chips<Integer> _folderChips;
	private Chips<Void> _favChips;
	private Chips<Void> _picChips;
	private Chips<Void> _triedChips;
	private Chips<Void> _notTriedChips;

	/**
	 * Maps a tag id to its chip. An entry stays here after its chip is deleted by the user, until
	 * a query result arrives that no longer holds that tag.
	 */
	private Map<Integer, Chips<Integer>> _tagChips = new HashMap<>();
	private Chips<String> _sourceChip;

	private static final PseudoClass _hidden = PseudoClass.getPseudoClass("hidden");

	/**
	 * The first result is compared with a default query, so only fields that differ from their
	 * defaults produce chips at first.
	 */
	private RecipeQuery _previousQuery = new RecipeQuery(); // initial state, to compare against

	/**
	 * This listener is shared by every tag chip. The chip's data is the tag id that is removed
	 * from the search model.
	 */
	private Chips.IOnDeleteClickedListener<Integer> _tagChipsClickedListener = (chips) ->
	{
		RecipeSearchModel searchModel = AppComponents.getRecipeSearchModel();
		Integer tagId = chips.getData();
		searchModel.removeTag(tagId);
		removeChips(chips);
	};

	//-------------------------------------------------
	// Constructor
	//-------------------------------------------------
	public SearchHeader(IAppEventBus appEventBus, IRcpBrowserEventBus eventBus)
	{
		// FlowPane(hgap, vgap): the horizontal gap between chips and the vertical gap between
		// wrapped rows, both scaled through UIUtils.SP.
		super(UIUtils.SP(16), UIUtils.SP(4));
		// The @Subscribe methods below only receive events because of these two registrations.
		eventBus.register(this);
		appEventBus.register(this);

		getStyleClass().add("search-header");

		// At construction there are no children and a new node starts visible, so this call
		// applies the hidden pseudo-class and hides the pane.
		updateVisibility();
	}

	//-------------------------------------------------
	//-------------------------------------------------
	private void updateVisibility()
	{
		//-------------------------------------------------
		// First, decide if we must be visible or not.
		//-------------------------------------------------
		boolean mustBeVisible = getChildren().size() > 0;

		//-------------------------------------------------
		// If different, replace
		//-------------------------------------------------
		if (mustBeVisible != isVisible())
		{
			// The pseudo-class and the visible flag change together, so CSS rules on :hidden
			// follow the same state.
			pseudoClassStateChanged(_hidden, !mustBeVisible);
			setVisible(mustBeVisible);
		}
	}

	//-------------------------------------------------
	//-------------------------------------------------
	private Chips<Integer> getFolderChips()
	{
		// Lazy creation. The priority value (100 here) sets the chip's place in addChips relative
		// to the other chips.
		if (_folderChips == null)
		{
			_folderChips = new Chips<Integer>(
				(Node) MaterialDesignIconFactory.get().createIcon(MaterialDesignIcon.FOLDER_OUTLINE, "18px"),
				100);

			_folderChips.setListener((chips) -> {; // Note: nothing to do with the arg, the data is constant
				// -1 stands for no folder, the same value that onRecipeQueryResultReceived treats
				// as no folder filter.
				AppComponents.getRecipeSearchModel().setFolderId(-1);
				removeChips(_folderChips);
			});
		}
		return _folderChips;
	}

	//-------------------------------------------------
	//-------------------------------------------------
	private Chips<Void> getFavChips()
	{
		if (_favChips == null)
		{
			_favChips = new Chips<Void>(
				(Node) MaterialDesignIconFactory.get().createIcon(MaterialDesignIcon.HEART_OUTLINE, "18px"),
				99);
			// Flag chips carry no data (Void), only a localized label.
			_favChips.setData(null, R.text("filtersview.fav"));
			_favChips.setListener((chips) -> {; // Note: nothing to do with the arg, the data is constant
			AppComponents.getRecipeSearchModel().setFavorite(false);
			removeChips(_favChips);
		});
		}
		return _favChips;
	}

	//-------------------------------------------------
	//-------------------------------------------------
	private Chips<Void> getPicChips()
	{
		if (_picChips == null)
		{
			_picChips = new Chips<Void>(
				(Node) MaterialDesignIconFactory.get().createIcon(MaterialDesignIcon.CAMERA, "18px"),
				98);
			_picChips.setData(null, R.text("filtersview.withpics"));
			_picChips.setListener((chips) -> {; // Note: nothing to do with the arg, the data is constant
				AppComponents.getRecipeSearchModel().setWithPics(false);
				removeChips(_picChips);
			});
		}
		return _picChips;
	}

	//-------------------------------------------------
	//-------------------------------------------------
	private Chips<Void> getTriedChips()
	{
		if (_triedChips == null)
		{
			_triedChips = new Chips<Void>(
				(Node) MaterialDesignIconFactory.get().createIcon(MaterialDesignIcon.CHECKBOX_MARKED, "18px"),
				97);
			_triedChips.setData(null, R.text("filtersview.tried"));
			// Both the tried and not-tried chips route to clearTriedNoTried, so deleting either
			// one clears both flags and removes both chips.
			_triedChips.setListener((chips) -> {; // Note: nothing to do with the arg, the data is constant
				clearTriedNoTried();
			});
		}
		return _triedChips;
	}

	//-------------------------------------------------
	//-------------------------------------------------
	private Chips<Void> getNotTriedChips()
	{
		if (_notTriedChips == null)
		{
			_notTriedChips = new Chips<Void>(
				(Node) MaterialDesignIconFactory.get().createIcon(MaterialDesignIcon.CHECKBOX_BLANK, "18px"),
				97);
			_notTriedChips.setData(null, R.text("filtersview.nottried"));
			_notTriedChips.setListener( (chips) -> {
				clearTriedNoTried();
			});
		}
		return _notTriedChips;
	}

	//-------------------------------------------------
	//-------------------------------------------------
	private Chips<String> getSourceChip()
	{
		if (_sourceChip == null)
		{
			_sourceChip = new Chips<String>(
				(Node) MaterialDesignIconFactory.get().createIcon(MaterialDesignIcon.BOOKMARK_OUTLINE, "18px"),
				97);

			_sourceChip.setListener( (chips) ->
			{ // Note: nothing to do with the arg, the data is constant
				AppComponents.getRecipeSearchModel().setSource(null);
				removeChips(_sourceChip);
			});
		}

		return _sourceChip;
	}

	//-------------------------------------------------
	//-------------------------------------------------
	private void clearTriedNoTried()
	{
		RecipeSearchModel searchModel = AppComponents.getRecipeSearchModel();
		// setToggles sets all four flags at once, so the current favorite and with-pics values are
		// read first and passed back unchanged.
		boolean fav = searchModel.isFavorite();
		boolean pic = searchModel.isWithPics();

		AppComponents.getRecipeSearchModel().setToggles(fav, pic, false, false); // keep fav and pics, clear tried and not tried
		// Either chip may never have been created, because creation is lazy.
		if (_triedChips != null)
			removeChips(_triedChips);
		if (_notTriedChips != null)
			removeChips(_notTriedChips);
	}

	//-------------------------------------------------
	//-------------------------------------------------
	private void removeChips(Chips chips)
	{
		// A chip that is not currently in the pane is skipped, so removing twice does nothing.
		if (chips.getParent() != null)
			getChildren().remove(chips);
	}

	//-------------------------------------------------
	//-------------------------------------------------
	private void addChips(Chips chips)
	{
		if (chips.getParent() != null)
			return; // do NOT relocate - this behaviour is unspecified.

		// Tag chips use priority -1 and are appended at the end without a scan.
		if (chips.getPriority() == -1)
			getChildren().add(chips);
		else
		{
			// Find insertion point
			int insertAt = 0;
			// insertAt is the number of existing chips for which hasPriorityOver(chips) is true,
			// and the new chip is inserted at that index.
			for (Node iterChips: getChildren())
				if (iterChips instanceof Chips && ((Chips) iterChips).hasPriorityOver(chips))
					insertAt++;

			getChildren().add(insertAt, chips);
		}
	}

	//-------------------------------------------------
	//-------------------------------------------------
	private void displayChips(Chips chips, boolean display)
	{
		// Both branches do nothing when the chip is already in the requested state.
		if (display)
			addChips(chips);
		else
			removeChips(chips);
	}

	//-------------------------------------------------
	//-------------------------------------------------
	private Chips<Integer> addTagChips(Tag tag)
	{
		Chips<Integer> chips = new Chips<Integer>(
			(Node) MaterialDesignIconFactory.get().createIcon(MaterialDesignIcon.TAG_OUTLINE, "18px"), -1);
		chips.setListener(_tagChipsClickedListener);
		chips.setData(tag.getId(), tag.getTitle());
		addChips(chips);
		// The chip is recorded by tag id so that later query results can find it, and later remove
		// it.
		_tagChips.put(tag.getId(), chips);
		return chips;
	}

	//-------------------------------------------------
	//-------------------------------------------------
	@Subscribe
	public void onFoldersReloaded(FolderManager.FoldersLoadedEvent event)
	{
		// Skipped while the header is hidden.
		if (!isVisible())
			return; // optim

		Chips<Integer> folderChips = getFolderChips();
		// The folder chip's data is null when no folder filter is set, and then there is no title
		// to refresh.
		if (folderChips != null && folderChips.getData() != null)
		{
			// If the folder no longer exists after the reload, the chip keeps its old title.
			Folder f = AppComponents.getFolderManager().getFolder(folderChips.getData());
			if (f != null)
				folderChips.setData(f.getId(), f.getTitle());
		}
	}

	//-------------------------------------------------
	//-------------------------------------------------
	@Subscribe
	public void onTagsReloaded(TagManager.TagsLoadedEvent event)
	{
		if (!isVisible())
			return; // optim

		// Sync the chips
		ImmutableTagsModel tags = event._tags;
		// Every tracked tag chip gets its label from the reloaded model. Tags missing from the
		// model keep their old text.
		for (Chips<Integer> chip: _tagChips.values())
		{
			Tag tag = tags.getTag(chip.getData());
			if (tag != null)
				chip.setData(tag.getId(), tag.getLabel());
		}
	}

	//-------------------------------------------------
	//-------------------------------------------------
	@Subscribe
	public void onRecipeQueryResultReceived(RecipeBrowserEvents.RecipeQueryResultReceived event)
	{
		// Each block changes chips only when its field differs from _previousQuery. For example,
		// favorites going from false to true adds the favorite chip, and an unchanged value leaves
		// it as it is.
		RecipeQuery query = event.getQueryResult().getQuery();

		//-------------------------------------------------
		// Highlights
		//-------------------------------------------------
		if (query.getFavorites() != _previousQuery.getFavorites())
			displayChips(getFavChips(), query.getFavorites());

		if (query.getWithPics() != _previousQuery.getWithPics())
			displayChips(getPicChips(), query.getWithPics());

		if (query.getTried() != _previousQuery.getTried())
			displayChips(getTriedChips(), query.getTried());

		if (query.getNotTried() != _previousQuery.getNotTried())
			displayChips(getNotTriedChips(), query.getNotTried());

		//-------------------------------------------------
		// Folder
		//-------------------------------------------------
		if (query.getFolderId() != _previousQuery.getFolderId())
		{
			// Called for its side effect: it makes sure _folderChips exists before the field is
			// used directly below.
			getFolderChips();

			Folder folder = null;
			// An id that the folder manager cannot resolve also leaves folder null, so the chip is
			// cleared and hidden.
			if (query.getFolderId() != -1)
				folder = AppComponents.getFolderManager().getFolder(query.getFolderId());

			if (folder == null)
				_folderChips.setData(null, null);
			else
			{
				String folderTitle = folder.getTitle();
				_folderChips.setData(folder.getId(), folderTitle);
			}

			displayChips(_folderChips, folder != null);
		}

		//-------------------------------------------------
		// Source
		//-------------------------------------------------
		if (!StringUtils.equals(query.getSource(), _previousQuery.getSource()))
		{
			getSourceChip();
			// The source string is both the chip's data and its text. A null source hides the
			// chip.
			_sourceChip.setData(query.getSource(), query.getSource());
			displayChips(_sourceChip, query.getSource() != null);
		}

		//-------------------------------------------------
		// Tags
		//-------------------------------------------------
		if (query.getTags().size() != _previousQuery.getTags().size() || !query.getTags().containsAll(_previousQuery.getTags()))
		{
			// Add new ones
			if (query.getTags().size() > 0)
			{
				// Tag chips are resynced only when the set of tags in the query changes.
				for (Integer tagId: query.getTags())
				{
					// Resync runs when the tag set changed: previous {3,5} and new {3,7} have the
					// same size, but the new set lacks 5. That adds a chip for 7 here, and removes
					// the chip for 5 below.
					Chips<Integer> tagChips = _tagChips.get(tagId);
					if (tagChips == null)
					{
						Tag tag = AppComponents.getTagManager().getTag(tagId);
						addTagChips(tag);
					}
				}
			}

			// Remove old ones
			if (_tagChips.size() > 0)
			{
				// Removal goes through the iterator, so entries can be dropped from the map while
				// it is being walked.
				Iterator<Chips<Integer>> iterTagChips = _tagChips.values().iterator();
				while (iterTagChips.hasNext())
				{
					Chips<Integer> tagChips = iterTagChips.next();
					if (!tagIsInQuery(tagChips.getData(), query))
					{
						removeChips(tagChips);
						iterTagChips.remove();
					}
				}
			}
		}

		//-------------------------------------------------
		// Show or hide the header depending on its chips.
		//-------------------------------------------------
		updateVisibility();

		//-------------------------------------------------
		// Remember for next time
		//-------------------------------------------------
		_previousQuery = query;
	}

	//-------------------------------------------------
	//-------------------------------------------------
	private boolean tagIsInQuery(Integer tagId, RecipeQuery query)
	{
		// Membership is tested on the query's own tag collection.
		return query.getTags().contains(tagId);
	}
}
