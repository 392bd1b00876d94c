/*
 * Opens a test window that stacks a Group above a Pane in a VBox. Each container holds a blue and
 * a green rectangle at the same coordinates, so moving the green ones with the arrow keys lets the
 * two containers' handling of child positions be compared.
 */
package com.teltevio.desktop;

import javafx.application.Application;
import javafx.scene.Group;
import javafx.scene.Scene;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.stage.Stage;

public class AppTest extends Application {
	
	
	

	@Override
	public void start(Stage primaryStage) {
		
		// =====================
		// Scenario
		// =====================
		
		Pane pane = new Pane();
		Group group = new Group();
		// Priority.NEVER keeps both containers at their preferred heights rather than letting
		// either grow into the 800-pixel scene.
		VBox.setVgrow(group, Priority.NEVER);
		VBox.setVgrow(pane, Priority.NEVER);
		VBox vbox = new VBox(group, pane);
		
		Rectangle rect1 = new Rectangle(100, 100, 100, 100);
		Rectangle rect2 = new Rectangle(100, 100, 100, 100);
		Rectangle rect3 = new Rectangle(200, 200, 100, 100);
		Rectangle rect4 = new Rectangle(200, 200, 100, 100);

		rect1.setFill(Color.BLUE);
		rect2.setFill(Color.BLUE);
		rect3.setFill(Color.GREEN);
		rect4.setFill(Color.GREEN);
				
		group.getChildren().addAll(rect1, rect3);
		pane.getChildren().addAll(rect2, rect4);
		
		Scene scene = new Scene(vbox, 800, 800);
		
		// Left/right arrows move the green rectangles horizontally
		scene.addEventHandler(KeyEvent.KEY_PRESSED, (KeyEvent e) -> {
			// Any key other than LEFT or RIGHT leaves deltaX at 0, so both green rectangles stay
			// put; RIGHT moves x from 200 to 210.
			double deltaX = 0;
				switch (e.getCode()) {
					case LEFT : deltaX = -10d; break;
					case RIGHT : deltaX = 10d; break;
				}
				rect3.setX(rect3.getX()+deltaX);
				rect4.setX(rect4.getX()+deltaX);
			}
		);

		
		primaryStage.setScene(scene);
		primaryStage.show();
	}
	

	public static void main(String[] args) throws Exception {
		launch(args);
	}
}
