package com.teltevio.commons.items.rest;

/**
 * Endpoint paths as string constants. Interface fields are implicitly public static final
 * compile-time constants, so they are inlined into code that uses them, and that code must be
 * recompiled after a path changes.
 */
public interface WebAPI {
    String LoginForm = "/login";
    String LoginOut = "/logout";

    /**
     * Paths under /swebapi and /webapi are separate prefixes; keep new endpoints under the prefix
     * their group already uses.
     */
    String GetAllInvitations = "/swebapi/get_all_invitations";

    // Relations initialization request.
    String GetRelationshipsInitializationData = "/swebapi/get_relations_init_data";
    // Search the relations' recipes
    String SearchRelationsRecipes = "/swebapi/search_relations_recipes";
    // Get one friend recipe, binary encoded
    String GetBinaryEncodedFriendRecipe = "/swebapi/get_pb_friend_recipe";
    // Find a friend from an e-mail address.
    String FindFriendByEmail = "/swebapi/fb/find_friend_by_email";
    // Send a relationship invitation
    String SendRelationshipInvitation = "/swebapi/fb/send_relationship_invitation";
    // Cancel a pending invitation.
    String CancelPendingInvitation = "/swebapi/fb/cancel_pending_invitation";
    // Remove a friend
    String RemoveFriends = "/swebapi/fb/remove_friend";
    // Request the pending invitations count
    String GetPendingInvitationsCount = "/swebapi/get_pending_invitations_count";
    // To decline an invitation received.
    String DeclineReceivedInvitation = "/swebapi/decline_received_invitation";
    // To accept an invitation received.
    String AcceptReceivedInvitation = "/swebapi/accept_received_invitation";
    // Send a recipe by e-mail.
    String EmailRecipe = "/swebapi/email_recipe.html";
    // Account management
    String GetAccountInfo = "/swebapi/get_account_info";
    /**
     * Account management entries above and this one share the /swebapi prefix.
     */
    String SavePublicName = "/swebapi/save_public_name";


    // Web search calls
    String SearchWebRecipes = "/webapi/search_web_recipes";
    // Import the recipe from a given URL.
    String AutoImportRecipe = "/webapi/auto_import_recipe_v2";
    /**
     * Web search endpoints use the /webapi prefix, not /swebapi.
     */
    String SearchWebInitData = "/webapi/get_websearch_initial_data";

    // UI pages
    String WebSearchHomepage = "/web_search/home.html";

    /**
     * Sync endpoints come in get/send pairs per entity kind. The nested interface is implicitly
     * public static.
     */
    interface SyncAPI {
        String GetAccountSyncState = "/swebapi/sync/get_account_sync_state";
        String GetFoldersAndTags = "/swebapi/sync/get_folders_and_tags";
        String GetRecipes = "/swebapi/sync/get_recipes";
        String GetRecipeBody = "/swebapi/sync/get_recipe_body";
        String GetCalendarData = "/swebapi/sync/get_calendar_data";
        String GetJsonItems = "/swebapi/sync/get_json_items";
        String GetGroceryListItems = "/swebapi/sync/get_grocery_list_items";
        String GetDeletedEntities = "/swebapi/sync/get_deleted_entities";
        String SendFoldersAndTags = "/swebapi/sync/send_folders_and_tags";
        String SendRecipe = "/swebapi/sync/send_recipe";
        String SendCalendarData = "/swebapi/sync/send_calendar_data";
        String SendJsonItems = "/swebapi/sync/send_json_items";
        String SendGroceryListItems = "/swebapi/sync/send_grocery_list_items";
        String SendDeletedEntities = "/swebapi/sync/send_deleted_entities";
    }
}
