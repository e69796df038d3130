package com.velvolor.game.callback;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.GU;

import java.util.LinkedList;

/** bàn cờ Caro */
class CaroBoard extends Group {
	final protected byte colCount, rowCount;
	protected float dx, dy;
	
	static class Piece {
		public byte x;
		public byte y;
		public Actor symbol;
		
		public Piece(byte x, byte y, Actor symbol) {
			this.x = x;
			this.y = y;
			this.symbol = symbol;
		}
	}
	
	private LinkedList<Piece> pieces = new LinkedList<Piece>();
	private Color baseLineColor = new Color(0xffffffff);

	public CaroBoard(byte w, byte h) {
		colCount = w;
		rowCount = h;
	}
	
	/** đặt quân cờ vào giữa ô tương ứng theo kích thước hiện tại của board */
	private void applyPosition(Piece piece) {
		float x = (0.5f+piece.x)*dx;
		float y = (rowCount-piece.y-0.5f)*dy;
		piece.symbol.setPosition(x, y, Align.center);
	}

	/**
	 * Thêm một quân cờ vừa được đánh vào board
	 * 
	 * @param x Hoành độ ô
	 * @param y Tung độ ô
	 * @param symbol Quân cờ vừa được đánh. Vị trí quân cờ sẽ được tự động cập nhật theo kích thước board.
	 */
	public void addPiece(int x, int y, Actor symbol) {
		Piece piece = new Piece((byte)x, (byte)y, symbol);
		pieces.add(piece);
		addActor(piece.symbol);
		applyPosition(piece);
	}

	@Override
	protected void sizeChanged() {
		super.sizeChanged();
		
		dx = colCount==1? 0: getWidth() / colCount;
		dy = rowCount==1? 0: getHeight() / rowCount;

		for( Piece piece: pieces ) {
			applyPosition(piece);
		}
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		float width = getWidth();
		float height = getHeight();
		float originX = getX();
		float originY = getY();
		ShapeRenderer sr = GU.beginShape(batch, ShapeRenderer.ShapeType.Filled);
		float lineWidth = 1/GU.clientScale();
        baseLineColor.a = parentAlpha;
		sr.setColor(baseLineColor);
		int i;
		for( i=0; i<=colCount; i++ ) {
			sr.rectLine(originX+i*dx, originY, originX+i*dx, originY+height, lineWidth);
		}
		for( i=0; i<=rowCount; i++ ) {
			sr.rectLine(originX, originY+i*dy, originX+width, originY+i*dy, lineWidth);
		}
		GU.endShape(batch);
		
		super.draw(batch, parentAlpha);
	}
}
