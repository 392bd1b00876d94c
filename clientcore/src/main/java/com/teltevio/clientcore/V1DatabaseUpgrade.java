/*
 * Converts a V1 collection database in place. Plain JDBC first renames the V1 tables aside, then
 * MyBatis.init sets up the collection. Inside one MyBatis session, copyData reads the renamed
 * tables over the session's own connection, writes folders and recipes through the DAOs, renames
 * picture files and finally drops the V1 tables.
 */
package com.teltevio.clientcore;

import com.teltevio.clientcore.data.ibatis.MyBatis;
import com.teltevio.commons.items.Folder;
import com.teltevio.commons.items.Recipe;
import com.teltevio.commons.items.RecipeContent;
import com.teltevio.commons.items.RecipePicture;
import com.teltevio.commons.items.XMLIngredients;
import com.teltevio.commons.items.XMLInstructions;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Upgrade step 1 of a V1 collection whose files V1ToV2Updater copied: its database (recipes.*)
 * holds the V1 tables FOLDERS(ID, ID_PARENT, TITLE) and RECIPES(ID, ID_FOLDER, TITLE,
 * INGREDIENTS, INSTRUCTIONS, PICTURE), ingredients and instructions as XML, PICTURE the name of
 * the recipe's picture (its thumbnail is tn200_<name>). They are moved aside, the V2 schema is
 * made and their rows copied into it; picture files are renamed as V2 names them.
 */
class V1DatabaseUpgrade {

	static void upgrade(String collectionDir) throws Exception {
		// The rename connection is closed by try-with-resources before MyBatis.init opens the same
		// database.
		try (Connection con = DriverManager.getConnection("jdbc:h2:" + new File(collectionDir, CollectionManager.DB_NAME).getAbsolutePath(), "sa", "");
				Statement st = con.createStatement()) {
			st.execute("ALTER TABLE FOLDERS RENAME TO V1_FOLDERS");
			st.execute("ALTER TABLE RECIPES RENAME TO V1_RECIPES");
		}
		MyBatis.init(collectionDir);
		// The raw connection for the V1 selects comes from the same session the DAOs and the
		// picture insert use.
		MyBatis.inSession(() -> {
			copyData(collectionDir, MyBatis.getSession().getConnection());
			return null;
		});
	}

	private static void copyData(String collectionDir, Connection con) throws Exception {
		// folderIds maps each V1 folder id to its new id, and v1Parents keeps each new folder's V1
		// parent id for the second pass.
		Map<Integer, Integer> folderIds = new HashMap<>();
		Map<Folder, Integer> v1Parents = new HashMap<>();
		try (Statement st = con.createStatement(); ResultSet rs = st.executeQuery("SELECT ID, ID_PARENT, TITLE FROM V1_FOLDERS")) {
			while (rs.next()) {
				// Each folder is first inserted under the root, because its parent may appear
				// later in the result set; the real parents are set once every folder has a new
				// id.
				Folder folder = new Folder(Folder.ROOT_PARENT_ID, rs.getString("TITLE"));
				AppComponents.getFolderDAO().insertFolder(folder);
				folderIds.put(rs.getInt("ID"), folder.getId());
				v1Parents.put(folder, rs.getInt("ID_PARENT"));
			}
		}
		for (Map.Entry<Folder, Integer> entry : v1Parents.entrySet()) {
			// A parent id found among no V1 folder rows leaves the folder at the root. Example: V1
			// folder 7 has ID_PARENT 3, and V1 folder 3 became new id 12, so folder 7 is updated
			// with parent 12.
			int parentId = folderIds.getOrDefault(entry.getValue(), Folder.ROOT_PARENT_ID);
			AppComponents.getFolderDAO().updateFolder(entry.getKey().getId(), entry.getKey().getTitle(), parentId);
		}

		File picturesDir = new File(CollectionDirs.getRecipePicturesDir(collectionDir));
		File thumbnailsDir = new File(CollectionDirs.getRecipeThumbnailsDir(collectionDir));
		try (Statement st = con.createStatement(); ResultSet rs = st.executeQuery("SELECT * FROM V1_RECIPES")) {
			while (rs.next()) {
				Recipe recipe = new Recipe();
				// A recipe whose V1 folder id was never mapped goes to the root too.
				recipe.setIdFolder(folderIds.getOrDefault(rs.getInt("ID_FOLDER"), Folder.ROOT_PARENT_ID));
				recipe.setTitle(rs.getString("TITLE"));
				// V1 rows carry no dates, so creation and modification are both set to the time of
				// the upgrade.
				recipe.setCreationDate(new Date());
				recipe.setModificationDate(recipe.getCreationDate());
				RecipeContent content = new RecipeContent();
				content.setIngredients(XMLIngredients.fromXML(rs.getString("INGREDIENTS")));
				content.setInstructions(XMLInstructions.fromXML(rs.getString("INSTRUCTIONS")));
				recipe.setRecipeContent(content);

				RecipePicture picture = null;
				String pictureFile = rs.getString("PICTURE");
				// Only a picture whose file exists is carried over; otherwise the recipe gets no
				// main picture and no picture row.
				if (pictureFile != null && new File(picturesDir, pictureFile).isFile()) {
					picture = new RecipePicture();
					// The picture and its thumbnail both take the name <picture entity id>.jpg, so
					// the thumbnail loses its tn200_ prefix.
					String v2File = picture.getEntityId() + ".jpg";
					new File(picturesDir, pictureFile).renameTo(new File(picturesDir, v2File));
					new File(thumbnailsDir, "tn200_" + pictureFile).renameTo(new File(thumbnailsDir, v2File));
					picture.setLocalFile(v2File);
					recipe.setIdMainPicture(picture.getEntityId().toString());
				}
				// The recipe is inserted first because the picture row needs recipe.getId(), which
				// is read only after insertRecipe.
				AppComponents.getRecipeDAO().insertRecipe(recipe);
				if (picture != null) {
					picture.setIdRecipe(recipe.getId());
					MyBatis.getSession().insert("RecipePictures.insert", picture);
				}
			}
		}
		// The V1 tables are dropped only after every row has been copied; an exception thrown
		// earlier leaves them in place.
		try (Statement st = con.createStatement()) {
			st.execute("DROP TABLE V1_RECIPES");
			st.execute("DROP TABLE V1_FOLDERS");
		}
	}
}
