/*
 * Holds friends' recipe search results, either a page or a full-size list, together with per-cook
 * and per-folder recipe counts. A result that starts at index 0 and has fewer recipes than the
 * total is padded with nulls up to the total. mergePartialResult later writes pages from other
 * offsets into those slots and marks the result as appended. The count arrays are filled through
 * the setters and then read by id, with 0 for an unknown id.
 */
package com.teltevio.commons.friends;

import com.teltevio.commons.items.IRecipeQueryResult;
import com.teltevio.commons.utils.SparseIntArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FriendsRecipeQueryResult implements IRecipeQueryResult<FriendsRecipeData>
{
    private int _fromNdx;
    private boolean _includeFacets;
    private int _totalRecipesFound;
    private List<FriendsRecipeData> _recipes;
    private SparseIntArray _nbrRecipesByCooks;
    private SparseIntArray _nbrRecipesByFolders;
    /**
     * transient keeps this flag out of Java serialization, so a deserialized copy reads false.
     */
    private transient boolean _wasAppended;

    public FriendsRecipeQueryResult() {
        _fromNdx = 0;
        _nbrRecipesByCooks = new SparseIntArray();
        _nbrRecipesByFolders = new SparseIntArray();
        _recipes = new ArrayList<>();
    }

    public FriendsRecipeQueryResult(int fromNdx, int totalRecipesFound, boolean includeFacets, List<FriendsRecipeData> recipes) {
        this._fromNdx = fromNdx;
        this._includeFacets = includeFacets;
        this._totalRecipesFound = totalRecipesFound;
        this._nbrRecipesByCooks = new SparseIntArray();
        this._nbrRecipesByFolders = new SparseIntArray();
        // Example: fromNdx 0, total 50 and 20 recipes give a 50-slot list with slots 20 to 49
        // null. A list longer than the total gives nCopies a negative count, which throws
        // IllegalArgumentException. When fromNdx is not 0, the list passed in is kept as is.
        if (fromNdx == 0 && recipes.size() != totalRecipesFound) {
            _recipes = new ArrayList<>(totalRecipesFound);
            _recipes.addAll(recipes);
            _recipes.addAll(Collections.nCopies(totalRecipesFound-recipes.size(), null));
        } else {
            _recipes = recipes;
        }
    }

    public void mergePartialResult(FriendsRecipeQueryResult pageResult)
    {
        // Only the padded result that starts at index 0 may receive pages; a merge into a partial
        // result is refused.
        if (this.fromNdx() != 0) {
            throw new UnsupportedOperationException("Tentative de merge de 2 rÃ©sultats partiels.");
        }
        int endNdx = pageResult.getRecipes().size() + pageResult.fromNdx();
        int rcpResultNdx = 0;
        List<FriendsRecipeData> recipes = pageResult.getRecipes();
        // Copies page item i into slot fromNdx + i, so a page at fromNdx 20 with 10 recipes fills
        // slots 20 to 29. A slot past the padded size throws IndexOutOfBoundsException.
        for(int ndx = pageResult.fromNdx(); ndx < endNdx; ndx++) {
            _recipes.set(ndx, recipes.get(rcpResultNdx));
            rcpResultNdx++;
        }
        _wasAppended = true;
    }

    public boolean includeFacets() {
        return _includeFacets;
    }

    @Override
    public int fromNdx() {
        return _fromNdx;
    }

    @Override
    public int getTotalRecipesFound() {
        return _totalRecipesFound;
    }

    @Override
    public List<FriendsRecipeData> getRecipes() {
        return _recipes;
    }

    @Override
    public boolean wasAppended() {
        return _wasAppended;
    }

    @Override
    public boolean isRefresh() {
        return false;
    }

    public int getNbrRecipesForCook(int idCook) {
        // The id -1 asks for the sum over every cook.
        if (idCook == -1) {
            // tous les cooks
            return getNbrRecipesForALLCooks();
        }
        return _nbrRecipesByCooks.get(idCook, 0);
    }

    public int getNbrRecipesForALLCooks() {
        int count = 0;
        // Walks the sparse array by position, reading each key and then the value stored under it.
        for(int i = 0; i < _nbrRecipesByCooks.size(); i++) {
            int key = _nbrRecipesByCooks.keyAt(i);
            count += _nbrRecipesByCooks.get(key);
        }
        return count;
    }

    public int getNbrRecipesForFolder(int idFolder) {
        return _nbrRecipesByFolders.get(idFolder, 0);
    }

    public void setNbrRecipesFolder(int idFolder, int nbrRecipes) {
        this._nbrRecipesByFolders.put(idFolder, nbrRecipes);
    }

    public void setNbrRecipesCook(int idCook, int nbrRecipes) {
        this._nbrRecipesByCooks.put(idCook, nbrRecipes);
    }
}
