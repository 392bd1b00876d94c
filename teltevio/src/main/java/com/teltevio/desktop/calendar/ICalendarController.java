package com.teltevio.desktop.calendar;

import com.teltevio.clientcore.calendar.CalendarContent;
import com.teltevio.commons.items.CalendarNote;
import com.teltevio.commons.items.IRecipeForList;
import com.teltevio.commons.items.Meal;
import com.teltevio.commons.items.MealRecipe;
import com.teltevio.commons.items.MealService;

import java.time.LocalDate;
import java.util.List;
import java.util.UUID;

/**
 * Représente le contrôleur de calendrier du client
 */
public interface ICalendarController
{
    /**
     * The module controller attaches listeners once to the state returned here, then reads the
     * selection and the content from it on each call. Every call must therefore return the same
     * instance.
     */
    CalendarState getCalendarState();

    /**
     * Chargement du calendrier sur la période indiquée.
     */
    void loadCalendarContent();

    /**
     * Ajout d'une recette au calendrier
     *
     * @param date
     * @param meal
     */
    void addRecipeToCalendar(LocalDate date, Meal meal);

    /**
     * Ajout d'une recette au calendrier
     *
     * @param date
     * @param meal
     * @param mealService
     */
    void addRecipeToCalendar(LocalDate date, Meal meal, MealService mealService);

    /**
     * Ajout d'une recette au calendrier
     *
     * @param date
     * @param meal
     * @param mealService
     * @param recipe
     */
    void addRecipeToCalendar(LocalDate date, Meal meal, MealService mealService, IRecipeForList recipe);

    /**
     * Ajout d'une note pour l'heure de repas indiquée au calendrier
     *
     * @param date
     * @param meal
     * @param noteType
     * @param note
     */
    void saveCalendarNote(LocalDate date, Meal meal, CalendarNote.NoteType noteType, String note);

    /**
     * Affichage des détails de la recette indiquée.
     *
     * @param recipe
     */
    void selectRecipe(MealRecipe recipe);

    /**
     * Déplace la recette indiquée en position spécifiée sur le calendrier
     *
     * @param mealRecipeId
     * @param order
     * @param toDay
     * @param toMeal
     * @param toMealService
     */
    void moveRecipe(UUID mealRecipeId, int order, LocalDate toDay, Meal toMeal, MealService toMealService);

    /**
     * Déplace la recette indiquée sur le calendrier à la journée et heure de repas spécifiée.
     *
     * @param mealRecipeId
     * @param toDay
     * @param toMeal
     */
    void moveRecipe(UUID mealRecipeId, LocalDate toDay, Meal toMeal);

    /**
     * Suppression du mealService sur la ligne de repas indiquée
     *
     * @param fromDay
     * @param fromMeal
     * @param mealService
     */
    void deleteMealService(LocalDate fromDay, Meal fromMeal, MealService mealService);

    /**
     * Modification du libellé de service du mealService sur la ligne de repas indiquée.<br/>
     *
     * @param fromDay
     * @param fromMeal
     * @param selectedMealService
     * @param newMealService
     */
    void changeMealService(LocalDate fromDay, Meal fromMeal, MealService selectedMealService, MealService newMealService);

    /**
     * Déplacement du mealService.
     *
     * @param selectedMealService
     * @param fromDay
     * @param fromMeal
     * @param toDay
     * @param toMeal
     */
    void moveMealService(MealService selectedMealService, LocalDate fromDay, Meal fromMeal, LocalDate toDay, Meal toMeal);

    /**
     * Suppression de la ligne de repas.<br/>
     *
     * @param day
     * @param meal
     */
    void deleteMeal(LocalDate day, Meal meal);

    /**
     * Déplacement de la note vers la ligne de repas indiquée
     *
     * @param calendarNoteId
     * @param toDay
     * @param toMeal
     */
    void moveNote(UUID calendarNoteId, LocalDate toDay, Meal toMeal);

    /**
     * The entry is passed as the object itself, whereas moveRecipe identifies it by UUID.
     */
    void deleteMealRecipe(MealRecipe mealRecipe);

    /**
     * Ouverture des recettes dans des fenêtres indépendantes
     *
     * @param recipes
     */
    void openRecipesInWindows(List<MealRecipe> recipes);

    /**
     * Sauvegarde des recettes du repas indiqué comme menu.
     *
     * @param mealContent
     */
    void saveMealAsMenu(CalendarContent.MealContent mealContent);

    /**
     * Ajout du contenu du menu sélectionné au calendrier à la position spécifiée.
     *
     * @param toDay
     * @param toMeal
     */
    void addMenuToCalendar(LocalDate toDay, Meal toMeal);

    /**
     * Appelé après suppression d'une recette.
     *
     * @param recipeId
     */
    void onRecipeDeleted(int recipeId);

}
