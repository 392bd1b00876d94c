/*
 * One recipe placed in a meal plan: a recipe id and title assigned to a day, a meal slot, a
 * service course and an index. Meal and service are held as enums but also exposed as int codes.
 * The day is a LocalDate, with a java.sql.Date setter and a java.util.Date getter converted
 * through DateConversion. The entity id is created lazily on first read.
 */
package com.teltevio.commons.items;

import com.teltevio.commons.utils.DateConversion;

import java.sql.Date;
import java.time.LocalDate;
import java.util.UUID;

public class MealRecipe extends ClientSyncedEntity {

    private int _idRecipe;
    private Meal _meal;
    private LocalDate _day;
    private String _recipeTitle;
    private String _idMainPicture;
    /**
     * Starts at UNSPECIFIED, so getMealServiceVal works on a fresh item; setMealServiceVal with an
     * unknown code sets it to null, after which that getter throws.
     */
    private MealService _mealService = MealService.UNSPECIFIED;
    private int _ndx;

    public MealRecipe() {

    }

    public MealRecipe(int idRecipe, String recipeTitle) {
        _idRecipe = idRecipe;
        _recipeTitle = recipeTitle;
    }

    /**
     * Takes only the id and title from the list entry; the picture id stays null.
     */
    public MealRecipe(IRecipeForList recipe, LocalDate day, Meal meal, MealService mealService, int ndx) {
        _idRecipe = recipe.getId();
        _recipeTitle = recipe.getTitle();
        _day = day;
        _meal = meal;
        _mealService = mealService;
        _ndx = ndx;
    }

    public int getIdRecipe() {
        return _idRecipe;
    }

    public void setIdRecipe(int idRecipe) {
        this._idRecipe = idRecipe;
    }

    public String getRecipeTitle() {
        return _recipeTitle;
    }

    public void setRecipeTitle(String recipeTitle) {
        this._recipeTitle = recipeTitle;
    }

    public void setDateDay(Date day) {
        _day = DateConversion.utilDateToLocalDate(day);
    }

    public java.util.Date getDateDay() {
        return DateConversion.localDateToUtilDate(_day);
    }

    public LocalDate getDay() {
        return _day;
    }

    public void setDay(LocalDate day) {
        this._day = day;
    }

    public Meal getMeal() {
        return _meal;
    }

    public void setMeal(Meal meal) {
        this._meal = meal;
    }

    /**
     * An unknown code leaves _meal null, after which getMealVal throws NullPointerException.
     */
    public void setMealVal(int val) {
        _meal = Meal.fromValue(val);
    }

    public int getMealVal() {
        return _meal.getVal();
    }

    public MealService getMealService() {
        return _mealService;
    }

    public void setMealService(MealService mealService) {
        this._mealService = mealService;
    }

    public void setMealServiceVal(int val) {
        _mealService = MealService.fromValue(val);
    }

    public int getMealServiceVal() {
        return _mealService.getVal();
    }

    public int getNdx() {
        return _ndx;
    }

    public void setNdx(int ndx) {
        this._ndx = ndx;
    }

    public String getIdMainPicture() {
        return _idMainPicture;
    }

    public void setIdMainPicture(String idMainPicture) {
        _idMainPicture = idMainPicture;
    }

    public UUID getEntityId() {
        if (super.getEntityId() == null) {
            super.setEntityId(UUID.randomUUID());
        }
        return super.getEntityId();
    }

    /**
     * Matches on recipe id, meal slot and day only; title, service and index are ignored, and an
     * argument with a null day throws.
     */
    public boolean isSameAs(MealRecipe mealRecipe) {
        return mealRecipe.getIdRecipe() == _idRecipe &&
               mealRecipe.getMeal() == _meal &&
               mealRecipe.getDay().equals(_day);
    }
}
