/*
 * A scene2d group that owns an ordered list of cards and lays them out in groups of rowSize: cards
 * in one group share an x and are stacked downward by rowSpacing, while successive groups step
 * across w and h with spacing capped by maxHSpacing and maxVSpacing. Layout only writes each
 * card's target fields; the cards move when animateReturn runs, either from alignElements(true) or
 * from the caller. The cards list drives everything and the group's children are rebuilt from it
 * by updateCardIndex, so both must change together. Collapse and expand switch between two stored
 * presets of size, position and scale, and an optional label shows the card count while hiding all
 * but the last two cards.
 */
package com.velvolor.game.core.pc;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.kotcrab.vis.ui.widget.VisLabel;

import java.util.LinkedList;
import java.util.List;

public class PCCardLine extends Group {
    /**
     * Number of consecutive cards sharing one x; alignElements divides by it, so it must be at
     * least 1.
     */
    private       byte               rowSize   = 1;
    /**
     * Vertical gap between cards inside one group of rowSize.
     */
    private       int                rowSpacing      = 48;
    private       int                maxHSpacing;
    private       int                maxVSpacing;
    /**
     * Space available for spreading groups horizontally (w) and vertically (h); the real spread is
     * capped by the max spacings and reported in computedW and computedH.
     */
    private       float              w;
    private       float              h;
    private       boolean            displayCardCount = false;
    private       boolean            ruinCard         = true;

    /**
     * When true, updateCardIndex stacks later groups beneath earlier ones instead of on top.
     */
    private       boolean            reverse              = false;

    private       int                align                = Align.bottomLeft;
    /**
     * All access is synchronized on this list; getCards hands out a copy rather than the list
     * itself.
     */
    private final LinkedList<PCCard> cards                = new LinkedList<>();
    private       float              computedW;
    private       float              computedH;
    private final VisLabel           cardCountLabel       = new VisLabel("", "large");
    
    // 缩放和位置变化动画参数
    private float collapseX, collapseY, collapseW, collapseH, collapseScale;
    /**
     * Two presets read by collapse and expand; initExpandAndCollapse seeds both from the current
     * state and the setters override parts of them.
     */
    private float expandX, expandY, expandW, expandH, expandScale;
    private boolean collapseDisplayCardCount = true;

    private       Group              titleContainer       = new Group();
    private       Actor              titleActor;
    private       float              titleY               = 0;

    /**
     * Child index saved by toFront or toBack for resetZIndex; -1 means nothing is saved.
     */
    private       int                lastZIndex           = -1;

    public final PCCardSprite cs;

    public PCCardLine(PCCardSprite<PCCard> cs) {
        super();
        this.cs = cs;
        cardCountLabel.setSize(48, 48);
        cardCountLabel.setFontScale(1.5f);
        cardCountLabel.setAlignment(Align.center);
        cardCountLabel.setOrigin(Align.center);
        // The label is centered just below the group's origin, where cards with zero targets sit.
        cardCountLabel.setPosition(0, -4, Align.center);
    }

    /**
     * Detaches the card from wherever it is; if that was another card line, its removeCard also
     * realigns that line.
     */
    public void prepareAdd(PCCard card) {
        Group parent = card.getParent();
        if (parent == null) return;

        if (parent instanceof PCCardLine) {
            ((PCCardLine) parent).removeCard(card);
        } else {
            card.remove();
        }

        // A card re-added to this same line already has local coordinates, so no conversion is
        // needed.
        if (parent == this) return;

        // Converts through stage coordinates so the card stays visually in place after reparenting
        // and can animate from there; rotation is compensated by the difference between the two
        // parents' rotations.
        Vector2 vector2 = this.stageToLocalCoordinates(parent.localToStageCoordinates(new Vector2(card.getX(), card.getY())));
        card.setPosition(vector2.x, vector2.y);
        card.setRotation(parent.getRotation() - this.getRotation() + card.getRotation());
    }

    public void doAdd(PCCard card, int index, boolean updateOrder) {
        synchronized (cards) {
            // Any index outside 0..size, such as -1, appends to the end.
            if (index < 0 || index > cards.size()) {
                this.cards.add(card);
            } else {
                this.cards.add(index, card);
            }
        }
        updateCardIndex();
        ruinCard(card);
        // The layout is recomputed without animating; callers must call animateReturn for the card
        // to move.
        if (updateOrder) alignElements(false);
    }

    protected void updateCardIndex() {
        synchronized (cards) {
            for (PCCard card : cards) {
                // Every card is detached and re-added so the child order matches list order;
                // passing false keeps stage focus untouched.
                removeActor(card, false);
            }
            byte index = 0;
            if (reverse) {
                for (PCCard card : cards) {
                    // Each card is inserted at child index i % rowSize, so groups end up in
                    // reverse order while cards inside a group keep theirs: with rowSize 2, cards
                    // a,b,c,d become c,d,a,b.
                    addActorAt(index % rowSize, card);
                    index++;
                }
            } else {
                for (PCCard card : cards) {
                    addActor(card);
                }
            }
        }
    }

    public void addCard(PCCard card, int index, boolean updateOrder) {
        prepareAdd(card);
        doAdd(card, index, updateOrder);
    }

    private void ruinCard(PCCard card) {
        if (ruinCard) {
            // Gives the card a random tilt in [-5, 5) degrees; it only shows once animateReturn
            // applies targetR.
            card.targetR = (float) (Math.random() * 10 - 5);
        } else {
            card.targetR = 0;
        }
    }

    public void removeCard(PCCard card) {
        int index = getCardIndex(card);
        // Cards not in this line are ignored and cause no relayout.
        if (index >= 0) {
            card.remove();
            synchronized (cards) {
                this.cards.remove(card);
            }
            alignElements(false);
        }
    }

    public int getCardIndex(PCCard card) {
        synchronized (cards) {
            // Returns -1 for a null card, an empty line or a card that is not present.
            if (card == null || cards == null || cards.isEmpty()) return -1;
            return this.cards.indexOf(card);
        }
    }

    public PCCard findCard(byte id) {
        synchronized (cards) {
            for (PCCard card : cards) {
                if (card.getId() == id) {
                    return card;
                }
            }
        }
        return null;
    }

    public void clearCards() {
        synchronized (cards) {
            for (PCCard card : cards) {
                card.remove();
            }
            this.cards.clear();
        }
        alignElements(false);
    }

    /**
     * With faceDown, cards are created closed and then setCards flips each one open with the
     * squeeze animation; otherwise they are created open.
     */
    public void setCardIds(byte[] ids, boolean animateReturn, boolean faceDown) {
        LinkedList<PCCard> cards = new LinkedList<>();
        for (byte id : ids) {
            cards.add(cs.createCard(id, faceDown ? false : true));
        }
        setCards(cards, animateReturn, faceDown);
    }

    public void setCards(List<PCCard> cards, boolean animateReturn, boolean faceDown) {
        synchronized (this.cards) {
            // Old cards are detached directly rather than via removeCard, so there is only one
            // relayout for the whole swap.
            for (PCCard card : this.cards) {
                card.remove();
            }
            this.cards.clear();
            for (PCCard card : cards) {
                // addCard takes the same lock again, which Java allows because the monitor is
                // reentrant.
                addCard(card, -1, false);
            }
            alignElements(false);
            for (PCCard card : this.cards) {
                card.animateReturn(animateReturn ? PCTable.moveDuration : 0);
                if (faceDown) {
                    card.changeFace(card.getId(), true, true);
                }
            }
        }
    }

    public void addCards(List<PCCard> cards, boolean animateReturn, boolean faceDown) {
        for (PCCard card : cards) {
            addCard(card, -1, false);
        }
        alignElements(false);
        synchronized (this.cards) {
            // Every card in the line is returned and, with faceDown, flipped, not only the cards
            // just added.
            for (PCCard card : this.cards) {
                card.animateReturn(animateReturn ? PCTable.moveDuration : 0);
                if (faceDown) {
                    card.changeFace(card.getId(), true, true);
                }
            }
        }
    }

    public void clearFocusedCards() {
        synchronized (cards) {
            for (PCCard card : cards) {
                card.setFocused(false);
            }
        }
    }

    public void clearCardState() {
        synchronized (cards) {
            for (PCCard card : cards) {
                card.setState(PCCard.STATE_CENTER);
            }
        }
    }

    /**
     * Shorthand that leaves tilting off and animates cards to their new targets.
     */
    public void update(boolean reverse, float w, float h, int maxHSpacing, int maxVSpacing, int align, boolean displayCardCount) {
        update(reverse, w, h, maxHSpacing, maxVSpacing, align, displayCardCount, false, true);
    }

    /**
     * Collapse may turn the count label on, per collapseDisplayCardCount.
     */
    public void collapse() {
        // 更新组件的宽和高（不影响视觉显示的位置）
        this.w = collapseW;
        this.h = collapseH;
        this.displayCardCount = collapseDisplayCardCount;
        
        // 检查是否需要动画
        if (getScaleX() == collapseScale && getX() == collapseX && getY() == collapseY) {
            // 如果缩放和位置都已经是目标值，直接更新卡片位置
            alignElements(true);
        } else {
            // 否则执行缩放和位置动画
            float duration = 0.5f;
            // Cards are realigned only after the group's own move and scale finish, so the two
            // animations do not overlap.
            this.addAction(Actions.sequence(
                Actions.parallel(
                    Actions.scaleTo(collapseScale, collapseScale, duration),
                    Actions.moveTo(collapseX, collapseY, duration)
                ),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // 缩放和位置变化完成后，更新卡片位置
                        alignElements(true);
                    }
                })
            ));
        }
    }
    
    /**
     * Mirror of collapse using the expand preset; the count label is always turned off here.
     */
    public void expand() {
        // 更新组件的宽高（不影响视觉显示的位置）
        this.w = expandW;
        this.h = expandH;
        this.displayCardCount = false;
        
        // 检查是否需要动画
        if (getScaleX() == expandScale && getX() == expandX && getY() == expandY) {
            // 如果缩放和位置都已经是目标值，直接更新卡片位置
            alignElements(true);
        } else {
            // 否则执行缩放和位置动画
            float duration = 0.5f;
            this.addAction(Actions.sequence(
                Actions.parallel(
                    Actions.scaleTo(expandScale, expandScale, duration),
                    Actions.moveTo(expandX, expandY, duration)
                ),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // 缩放和位置变化完成后，更新卡片位置
                        alignElements(true);
                    }
                })
            ));
        }
    }
    
    /**
     * 初始化展开和收缩的初始值
     */
    public PCCardLine initExpandAndCollapse() {
        // 设置收缩状态的初始值
        this.collapseX = this.getX();
        this.collapseY = this.getY();
        this.collapseW = this.w;
        this.collapseH = this.h;
        this.collapseScale = this.getScaleX();
        
        // 设置展开状态的初始值
        this.expandX = this.getX();
        this.expandY = this.getY();
        this.expandW = this.w;
        this.expandH = this.h;
        this.expandScale = this.getScaleX();
        return this;
    }
    
    /**
     * 设置收缩时是否显示卡片数量
     * @param collapseDisplayCardCount 收缩时是否显示卡片数量
     */
    public PCCardLine setCollapseDisplayCardCount(boolean collapseDisplayCardCount) {
        this.collapseDisplayCardCount = collapseDisplayCardCount;
        return this;
    }
    
    /**
     * 设置收缩状态的宽高
     * @param collapseW 收缩状态的宽度
     * @param collapseH 收缩状态的高度
     */
    public PCCardLine setCollapseSize(float collapseW, float collapseH) {
        this.collapseW = collapseW;
        this.collapseH = collapseH;
        return this;
    }
    
    /**
     * 设置展开状态的宽高
     * @param expandW 展开状态的宽度
     * @param expandH 展开状态的高度
     */
    public PCCardLine setExpandSize(float expandW, float expandH) {
        this.expandW = expandW;
        this.expandH = expandH;
        return this;
    }
    
    /**
     * 设置展开状态的位置
     * @param expandX 展开状态的x坐标
     * @param expandY 展开状态的y坐标
     */
    public PCCardLine setExpandPosition(float expandX, float expandY) {
        this.expandX = expandX;
        this.expandY = expandY;
        return this;
    }
    
    /**
     * 设置收缩状态的位置
     * @param collapseX 收缩状态的x坐标
     * @param collapseY 收缩状态的y坐标
     */
    public PCCardLine setCollapsePosition(float collapseX, float collapseY) {
        this.collapseX = collapseX;
        this.collapseY = collapseY;
        return this;
    }
    
    /**
     * 设置展开状态的缩放比例
     * @param expandScale 展开状态的缩放比例
     */
    public PCCardLine setExpandScale(float expandScale) {
        this.expandScale = expandScale;
        return this;
    }
    
    /**
     * 设置收缩状态的缩放比例
     * @param collapseScale 收缩状态的缩放比例
     */
    public PCCardLine setCollapseScale(float collapseScale) {
        this.collapseScale = collapseScale;
        return this;
    }

    /**
     * Shorthand that also turns the count label off.
     */
    public void update(boolean reverse, float w, float h, int maxHSpacing, int maxVSpacing, int align) {
        update(reverse, w, h, maxHSpacing, maxVSpacing, align, false, false, true);
    }

    /**
     * Stores the whole layout, restacks children for the reverse flag, then recomputes targets;
     * tilt is re-rolled only when ruinCard actually changes.
     */
    public void update(boolean reverse, float w, float h, int maxHSpacing, int maxVSpacing, int align, boolean displayCardCount, boolean ruinCard, boolean animateReturn) {
        this.reverse = reverse;
        this.w = w;
        this.h = h;
        this.maxHSpacing = maxHSpacing;
        this.maxVSpacing = maxVSpacing;
        this.align = align;
        setDisplayCardCount(displayCardCount);
        setRuinCard(ruinCard);
        updateCardIndex();
        alignElements(animateReturn);
    }

    public void alignElements(boolean animateReturn) {
        alignElements(animateReturn, true);
    }

    public void alignElements(boolean animateReturn, boolean updateCardVisibility) {
        // Visibility and the count label are refreshed even for an empty line, before the early
        // return.
        updateCardVisibility(updateCardVisibility);

        byte hRecords = 0;
        synchronized (cards) {
            if (cards.isEmpty()) {
                // With no cards, computedW and computedH keep their previous values.
                return;
            }
            // Number of groups is the ceiling of size / rowSize; for example 5 cards with rowSize
            // 2 gives 3 groups.
            hRecords = (byte) (cards.size() / rowSize);
            if (cards.size() % rowSize != 0) {
                hRecords++;
            }
        }

        // Groups spread over w but never wider than maxHSpacing apart: 5 groups, w 400 and
        // maxHSpacing 60 give min(100, 60) = 60, computedW 240.
        float dw = hRecords <= 1 ? 0 : Math.min(this.w / (hRecords - 1), maxHSpacing);
        computedW = Math.round((hRecords - 1) * dw);
        switch (align) {
            case Align.left:
            case Align.topLeft:
            case Align.bottomLeft:
                _hAlign(0, dw);
                break;
            case Align.right:
            case Align.topRight:
            case Align.bottomRight:
                // Right alignment steps leftward from 0, so the first card is rightmost.
                _hAlign(0, -dw);
                break;
            default:
                // Centered layout starts half the span to the left, so the example gives x -120,
                // -60, 0, 60, 120.
                _hAlign(-Math.round(computedW / 2), dw);
                break;
        }

        byte vRecords = 0;
        synchronized (cards) {
            // Same group count as horizontally, so with rowSize 1 each card steps in both x and y,
            // giving a diagonal spread when both w and h are nonzero.
            vRecords = (byte) (cards.size() / rowSize);
            if (cards.size() % rowSize != 0) {
                vRecords++;
            }
        }
        float dh = vRecords <= 1 ? 0 : Math.min(this.h / (vRecords - 1), maxVSpacing);
        computedH = Math.round((vRecords - 1) * dh);
        switch (align) {
            case Align.top:
            case Align.topLeft:
            case Align.topRight:
                _vAlign(0, -dh);
                break;
            case Align.bottom:
            case Align.bottomLeft:
            case Align.bottomRight:
                _vAlign(0, dh);
                break;
            default:
                // Centered layout starts half the span above the origin and steps downward.
                _vAlign(Math.round(computedH / 2), -dh);
                break;
        }

        if (animateReturn) animateReturn(PCTable.moveDuration);
    }

    public void updateCardVisibility(boolean adjustCardCountLabel) {
        if (adjustCardCountLabel) {
            updateCardCount();
        } else {
            this.cardCountLabel.remove();
        }
        // Only the last two cards stay visible: with 5 cards the threshold is 3, so indices 3 and
        // 4 show; with 1 card the threshold is -1 and it shows.
        if (adjustCardCountLabel && displayCardCount) {
            synchronized (cards) {
                int i = 0;
                int index = cards.size() - 2;
                for (PCCard card : cards) {
                    card.setVisible(i >= index);
                    i++;
                }
            }
        } else {
            synchronized (cards) {
                for (PCCard card : cards) {
                    card.setVisible(true);
                }
            }
        }
    }

    public void animateReturn(float duration) {
        synchronized (cards) {
            for (PCCard card : cards) {
                card.animateReturn(duration);
            }
        }
    }

    public void updateCardCount() {
        // The label is removed and re-added last so it draws above every card; an empty or
        // disabled line leaves it removed.
        this.cardCountLabel.remove();
        synchronized (cards) {
            if (!displayCardCount || this.cards.isEmpty()) return;
            this.cardCountLabel.setText(String.valueOf(this.cards.size()));
        }
        this.addActor(this.cardCountLabel);
    }

    private void _vAlign(float baseY, float step) {
        synchronized (cards) {
            byte i = 0;
            for (PCCard card : cards) {
                // Within a group, each card sits rowSpacing lower than the previous one; i resets
                // to 0 at each new group.
                card.targetY = Math.round(baseY - rowSpacing * i);
                i++;
                if (i >= rowSize) {
                    i = 0;
                    baseY += step;
                }
            }
        }
    }

    private void _hAlign(float baseX, float step) {
        synchronized (cards) {
            byte i = 0;
            for (PCCard card : cards) {
                // All cards of one group share baseX, which advances by step only after rowSize
                // cards.
                card.targetX = Math.round(baseX);
                i++;
                if (i >= rowSize) {
                    i = 0;
                    baseX += step;
                }
            }
        }
    }

    /**
     * Only used the next time setTitle runs; an already shown title does not move.
     */
    public void setTitleY(float titleY) {
        this.titleY = titleY;
    }

    /**
     * The previous title is always removed; passing null leaves the line without a title.
     */
    public void setTitle(Actor actor) {
        titleContainer.remove();
        if (titleActor != null) {
            titleActor.remove();
            titleActor = null;
        }
        if (actor == null) return;

        this.titleActor = actor;
        titleContainer.clearChildren();
        this.titleContainer.addActor(titleActor);
        titleActor.setPosition(0, 0, Align.center);
        // Placement follows the align set by the last update, so call setTitle after update; left
        // and right titles sit cs.hw - 2 from the origin, vertically centered on titleY.
        switch (align) {
            case Align.left:
            case Align.topLeft:
            case Align.bottomLeft:
                titleContainer.setPosition(-(cs.hw - 2), titleY - actor.getHeight() / 2, Align.bottomLeft);
                break;
            case Align.right:
            case Align.topRight:
            case Align.bottomRight:
                titleContainer.setPosition(cs.hw - 2, titleY - actor.getHeight() / 2, Align.bottomRight);
                break;
            default:
                titleContainer.setPosition(0, titleY - actor.getHeight() / 2, Align.bottom);
                break;
        }
        addActor(titleContainer);
    }

    public Group getTitleContainer() {
        return this.titleContainer;
    }

    public boolean isRuinCard() {
        return ruinCard;
    }

    public void setRuinCard(boolean ruinCard) {
        // Re-rolls or clears tilt for every card only when the flag changes; cards do not turn
        // until animateReturn.
        if (ruinCard == this.ruinCard) return;
        this.ruinCard = ruinCard;
        synchronized (cards) {
            for (PCCard card : cards) {
                ruinCard(card);
            }
        }
    }

    public boolean isDisplayCardCount() {
        return displayCardCount;
    }

    public void setDisplayCardCount(boolean displayCardCount) {
        this.displayCardCount = displayCardCount;
    }

    public LinkedList<PCCard> getCards() {
        synchronized (cards) {
            return new LinkedList<PCCard>(this.cards);
        }
    }

    public void changeCardIndex(PCCard card, int index) {
        changeCardIndex(card, index, true);
    }

    /**
     * The index applies to the list after the card is taken out: moving a from 0 to 2 in a,b,c
     * gives b,c,a.
     */
    public void changeCardIndex(PCCard card, int index, boolean animateReturn) {
        if (getCardIndex(card) >= 0) {
            removeActor(card, false);
            synchronized (cards) {
                this.cards.remove(card);
            }
            doAdd(card, index, true);
            // Snaps every card in the line to its new target with no animation.
            if (animateReturn) animateReturn(0);
        }
    }

    /**
     * x is in this group's coordinates; picks the card whose current, not target, center is
     * horizontally nearest, keeping the earlier card on ties, and null when empty.
     */
    public PCCard getCardAtPosition(float x) {
        synchronized (cards) {
            PCCard card = null;
            float dis = 0;
            for (PCCard c : cards) {
                float cDis = Math.abs(x - (c.getX() + c.getWidth() / 2));
                if (card == null || cDis < dis) {
                    card = c;
                    dis = cDis;
                }
            }
            return card;
        }
    }

    public void setCardsColor(float r, float g, float b, float a) {
        synchronized (cards) {
            for (PCCard card : cards) {
                // Sets each card's actor color, which scene2d multiplies into how the card is
                // drawn.
                card.getColor().set(r, g, b, a);
            }
        }
    }

    @Override
    public void toFront() {
        if (getParent() == null) return;
        // Remembers the index before moving so resetZIndex can put the line back; a second call
        // overwrites the saved index.
        lastZIndex = getZIndex();
        super.toFront();
    }

    @Override
    public void toBack() {
        if (getParent() == null) return;
        lastZIndex = getZIndex();
        super.toBack();
    }

    public void resetZIndex() {
        // Restores at most once; later calls do nothing until toFront or toBack saves an index
        // again.
        if (lastZIndex < 0) return;
        setZIndex(lastZIndex);
        lastZIndex = -1;
    }

    public byte getRowSize() {
        return rowSize;
    }

    public void setRowSize(byte rowSize) {
        this.rowSize = rowSize;
    }

    public int getRowSpacing() {
        return rowSpacing;
    }

    public void setRowSpacing(int rowSpacing) {
        this.rowSpacing = rowSpacing;
    }

    /**
     * Distance between the first and last group positions from the last layout, not including card
     * width.
     */
    public float getComputedW() {
        return computedW;
    }

    public float getComputedH() {
        return computedH;
    }
}
