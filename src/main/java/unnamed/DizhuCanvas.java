/*
 * Runs one table of a three-seat card game with bidding and a landlord, on a full-screen MIDP
 * canvas. A background thread repaints every 200 ms, scrolls a chat ticker and posts idle taunts.
 * onMessage applies byte packets to the table state: seating, deal, bids, landlord cards, plays,
 * results, chat and reset. paint draws that state by numeric phase, and keyPressed and
 * pointerPressed turn input into card selection, bids, plays and passes. Those are sent as packets
 * either straight to the local game object or through the relay. The only explicit lock is on the
 * message queue; once running goes false the thread closes the link and shows the main menu.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import midlet0.DDZ;

/**
 * Implements Runnable for its ticker and idle thread, and MessageListener so the game link can
 * push packets and error codes into it.
 */
public final class DizhuCanvas extends Canvas implements Runnable, MessageListener {
   /**
    * Taunts picked at random when another seat passes.
    */
   private String[] replies = new String[]{"管不起", "你真牛吓死我了", "好怕..好怕.."};
   /**
    * Chat and taunt queue; element 0 is the one scrolling across the top, and the run thread drops
    * it once it has fully left the screen.
    */
   Vector messages = new Vector();
   /**
    * X position of the head message, moved 8 pixels left per tick and reset to the screen width
    * for each new head.
    */
   int messageOffset = 0;
   /**
    * Display names by seat index 0 to 2, also used as message prefixes.
    */
   String[] playerNames = new String[]{"孙悟空", "猪八戒", "沙和尚"};
   /**
    * Card sheet of 13 columns by 5 rows, static so all instances share it; each constructor loads
    * it again.
    */
   private static Image cardSheet;
   private static Image markerImage;
   private static Image landlordImage;
   /**
    * Phase: 0 lobby, 1 shuffling, 2 bidding, 3 play, 4 result, 5 quit confirmation, -1 after a
    * reset packet; paint and keyPressed branch on it.
    */
   private int state = 0;
   /**
    * Cleared by keyPressed to end the run loop, which then closes the link and returns to the
    * menu.
    */
   private boolean running = true;
   DoudizhuGame connection = null;
   /**
    * Index into bidLabels chosen with left and right during bidding, 0 to 3, and sent as the bid
    * value.
    */
   private int selectedBid = 0;
   /**
    * Any non-empty text switches paint to a full-screen error page, and any key then ends the
    * game.
    */
   private String errorMessage = "";
   private int stake = 0;
   /**
    * Cards each opponent still holds as shown on screen; set to 17 on a deal, raised by 3 for the
    * landlord, lowered by each play.
    */
   private int[] cardCounts = new int[3];
   /**
    * When non-null, outgoing packets go through relay.send; otherwise they are handed straight to
    * connection.onMessage.
    */
   Deck relay = null;
   /**
    * Own hand as parallel vectors: rankValues[i] and suitValues[i] describe card i, so every
    * insertion or removal must touch both at the same index.
    */
   private Vector rankValues = new Vector();
   private Vector suitValues = new Vector();
   /**
    * One-based cursor: the card under it is cursorIndex-1, and values outside 1 to the hand size
    * draw no marker.
    */
   private int cursorIndex = 17;
   /**
    * Hand indices of raised cards, kept ascending and free of duplicates by the up-key insertion.
    */
   private Vector selectedIndices = new Vector();
   /**
    * Cards each seat put down in its latest play, cleared when that seat acts again or on reset.
    */
   private Vector[] playedRanks = new Vector[]{new Vector(), new Vector(), new Vector()};
   private Vector[] playedSuits = new Vector[]{new Vector(), new Vector(), new Vector()};
   /**
    * -1 until the landlord packet; that seat gets the landlord badge.
    */
   private int landlord = -1;
   /**
    * Seat whose move is awaited; set from packets and moved on locally after our own bid, play or
    * pass.
    */
   private int currentTurn = -1;
   /**
    * Seat of the last non-empty play; when it equals mySeat the other two passed, so we may lead
    * with any hand.
    */
   private int lastPlayed;
   /**
    * Own seat, taken once from the first valid seat packet and left alone by reset.
    */
   int mySeat = -1;
   /**
    * Created on first use of the 0 key and reused afterwards.
    */
   private ChatBox chatBox = null;
   /**
    * Per-seat byte with several meanings: readiness in the lobby, the bid while bidding (-1 not
    * yet bid), 1 for has acted during play, and score change on the result screen.
    */
   private byte[] bidValues = new byte[3];
   /**
    * Hand to beat; null or the zero HandEval lets any valid hand be played.
    */
   private HandEval lastPlay;
   DDZ app;
   /**
    * Width of a seat box, taken from the first role image so all seats share it.
    */
   private int seatWidth = 0;
   /**
    * Per-seat animation word packed by setEffect and counted down by paint.
    */
   private int[] effects = new int[3];
   private Random random = new Random();
   private boolean inputReady = true;
   /**
    * Horizontal step between overlapping cards, chosen in the constructor from the card width.
    */
   private int cardSpacing;
   private int cardW;
   private int cardH;
   /**
    * Run-loop ticks since the last play packet; counting stops while it is negative, as it is
    * after reset.
    */
   private int idleTicks = 0;
   /**
    * Labels for bid values 0 to 3; index 0 means no bid.
    */
   private String[] bidLabels = new String[]{"不叫", "1分", "2分", "3分"};

   /**
    * Loops every 200 ms until running is false, scrolling the ticker, repainting and counting idle
    * ticks; the teardown after the loop also runs on this thread.
    */
   public final void run() {
      while(this.running) {
         // a new deal's reset cannot empty the queue between the check and the read
         synchronized(this.messages) {
            if(this.messages.size() > 0) {
               // Keeps scrolling while any part of the message is on screen; e.g. a 64-pixel
               // message starting at x 176 reaches -64 after (176+64)/8 = 30 steps and is dropped
               // on the next tick.
               if(this.messageOffset > -GameConstants.font.stringWidth(this.messages.elementAt(0).toString())) {
                  this.messageOffset -= 8;
               } else {
                  this.messages.removeElementAt(0);
                  // The next message starts at the right edge.
                  this.messageOffset = GameConstants.screenWidth;
               }
            }
         }

         this.repaint();

         try {
            Thread.sleep(200L);
         } catch (InterruptedException e) {
            e.printStackTrace();
         }

         // A negative count, set by reset, freezes the idle timer until a play packet sets it back
         // to 0.
         if(this.idleTicks >= 0) {
            ++this.idleTicks;
         }

         // 150 ticks of at least 200 ms each, about 30 seconds with no play packet, make the seat
         // after ours post a hurry-up taunt, and the counter starts again from 0.
         if(this.idleTicks > 150) {
            this.idleTicks = 0;
            this.messageOffset = GameConstants.screenWidth;
            this.setEffect((this.mySeat + 1) % 3, 0);
            // Picks one of the two taunts at random.
            if(Math.abs(this.random.nextInt()) % 2 == 0) {
               this.messages.addElement(this.playerNames[(this.mySeat + 1) % 3] + ":" + "急死人不偿命!");
            } else {
               this.messages.addElement(this.playerNames[(this.mySeat + 1) % 3] + ":" + "你这牌春节前还能打出来不?");
            }
         }
      }

      // Teardown order: close the relay, stop the game, then show the main menu; the thread ends
      // after this.
      if(this.relay != null) {
         this.relay.close();
      }

      if(this.connection != null) {
         this.connection.stopGame();
      }

      this.app.display.setCurrent(this.app.mainMenu);
   }

   /**
    * Each code except 1 becomes an error text that paint shows over everything. Code 1 instead
    * sends a 30-byte packet with type byte 0 through the relay and shows no error. Unknown codes
    * only trigger a repaint.
    */
   public final void onError(int code) {
      switch(code) {
      case 0:
         this.errorMessage = "开启蓝牙时发生错误";
         break;
      case 1:
         byte[] packet;
         (packet = new byte[30])[0] = 0;
         this.relay.send(packet);
         break;
      case 2:
         this.errorMessage = "该设备不支持蓝牙游戏";
         break;
      case 3:
         this.errorMessage = "查找服务失败";
         break;
      case 4:
         this.errorMessage = "对方逃跑";
         break;
      case 5:
         this.errorMessage = "没有找到相关服务";
         break;
      case 6:
         this.errorMessage = "没有找到相关设备";
         break;
      case 7:
         this.errorMessage = "获取连接地址错误";
      }

      this.repaint();
   }

   /**
    * Dispatches on the type byte in packet[0]; each branch that reads past that byte checks the
    * length, and any seat byte, first. Unknown types fall through to the repaint, and
    * serviceRepaints makes the new state visible before returning.
    */
   public final void onMessage(byte[] packet) {
      if(packet == null || packet.length == 0) {
         return;
      }

      switch(packet[0]) {
      // Seat packet: byte 1 is a seat, bytes 2 to 4 the per-seat readiness shown in the lobby.
      case 1:
         if(packet.length < 5) {
            break;
         }

         // Only the first valid seat number is kept, so later seat packets only refresh the flags.
         if(this.mySeat == -1 && isSeat(packet[1])) {
            this.mySeat = packet[1];
         }

         for(int i = 0; i < 3; ++i) {
            this.bidValues[i] = packet[i + 2];
         }
         break;
      // Deal packet: byte 1 is the target seat, byte 2 the card count, then one byte per card.
      case 2:
         if(this.connection == null) {
            System.out.println("发牌");
         }

         // Cards are taken only when addressed to our seat and the count fits the packet; e.g. a
         // count of 17 needs a length of at least 20.
         if(packet.length > 2 && this.mySeat == packet[1] && fits(packet, 3, packet[2])) {
            byte count = packet[2];

            // each card byte: high nibble is the suit, low nibble the rank; suit 4 marks the jokers
            for(int i = 0; i < count; ++i) {
               int suit = packet[i + 3] / 16;
               int rank = packet[i + 3] % 16;
               if(suit == 4) {
                  rank += 16;
               }

               this.suitValues.addElement(new Integer(suit));
               this.rankValues.addElement(new Integer(rank));
            }

            // The cursor starts on the last card.
            this.cursorIndex = this.rankValues.size();
         }

         // Every seat's count is set to 17, even when this deal was for another seat.
         for(int i = 0; i < 3; ++i) {
            this.cardCounts[i] = 17;
         }
         break;
      case 3:
         // Landlord packet: byte 1 is the seat, byte 2 the stake, bytes 3 to 5 the three extra
         // cards.
         if(packet.length < 6 || !isSeat(packet[1])) {
            break;
         }

         // Only the landlord adds the extra cards, each sorted into the hand by insertCard using
         // the suit*100+rank code; e.g. suit 2, rank 11 gives 211.
         if(packet[1] == this.mySeat) {
            for(int i = 0; i < 3; ++i) {
               int suit = packet[i + 3] / 16;
               int rank = packet[i + 3] % 16;
               if(suit == 4) {
                  rank += 16;
               }

               this.insertCard(suit * 100 + rank);
            }
         }

         this.currentTurn = packet[1];
         // The round's stake, taken off the score if this player quits the round.
         this.stake = packet[2];
         // The landlord leads, so lastPlayed starts as that seat and its first play is checked
         // against nothing.
         this.lastPlayed = this.currentTurn;
         this.cursorIndex = this.rankValues.size();
         // The seat named here takes the three extra cards, and it is also remembered as
         // landlord, which later selects the landlord image and effect targets.
         this.cardCounts[this.currentTurn] += 3;
         this.landlord = this.currentTurn;

         // Bids are cleared to 0 because during play these bytes mean has acted, and drawPlayed
         // shows a pass only for 1.
         for(int i = 0; i < 3; ++i) {
            this.bidValues[i] = 0;
         }

         this.state = 3;
         break;
      // Bid packet: byte 1 is a seat, bytes 2 to 4 the bids so far, with -1 for a seat that has
      // not bid.
      case 10:
         if(this.connection == null) {
            System.out.println("叫分");
         }

         if(packet.length < 5 || !isSeat(packet[1])) {
            break;
         }

         this.state = 2;
         this.currentTurn = packet[1];
         int total = 0;

         for(int i = 0; i < 3; ++i) {
            this.bidValues[i] = packet[i + 2];
            total += this.bidValues[i];
         }

         // The sum is -3 only when all three bids are -1, and then the named seat bids first;
         // otherwise the turn moves on. E.g. seat 0 with bids 1,-1,-1 sums to -1, so the turn goes
         // to seat 1.
         if(total > -3) {
            ++this.currentTurn;
            if(this.currentTurn > 2) {
               this.currentTurn = 0;
            }
         }
         break;
      case 20:
         // Shows the shuffling screen until cards arrive.
         this.state = 1;
         break;
      case 41:
         // Play packet: byte 1 is the seat, byte 2 the card count (0 for a pass), then the card
         // bytes.
         if(packet.length < 3 || !isSeat(packet[1]) || !fits(packet, 3, packet[2])) {
            break;
         }

         // Marks the seat as having acted and replaces its shown cards with this play.
         this.cardCounts[packet[1]] -= packet[2];
         this.bidValues[packet[1]] = 1;
         this.playedSuits[packet[1]].removeAllElements();
         this.playedRanks[packet[1]].removeAllElements();
         if(packet[2] != 0) {
            this.lastPlayed = packet[1];
            // Each rank is inserted at the front, so hand holds the ranks in reverse packet order
            // when it is evaluated.
            Vector hand = new Vector();

            for(int i = 0; i < packet[2]; ++i) {
               int suit = packet[i + 3] / 16;
               int rank = packet[i + 3] % 16;
               if(suit == 4) {
                  rank += 16;
               }

               this.playedSuits[packet[1]].addElement(new Integer(suit));
               this.playedRanks[packet[1]].addElement(new Integer(rank));
               if(hand.size() == 0) {
                  hand.addElement(new Integer(rank));
               } else {
                  hand.insertElementAt(new Integer(rank), 0);
               }
            }

            this.lastPlay = CardUtil.evaluate(hand);
            // A strong play is hand type 5 or above, more than five cards, or a first card of suit
            // 4. A landlord viewer then gets effect 1, and the first seat that is neither the
            // player nor us posts praise with effect 2.
            if(this.lastPlay.type >= 5 || packet[2] > 5 || packet[3] / 16 == 4) {
               if(this.mySeat == this.landlord) {
                  this.setEffect(this.mySeat, 1);
               }

               for(int other = 0; other < 3; ++other) {
                  if(other != packet[1] && other != this.mySeat) {
                     this.messages.addElement(this.playerNames[other] + ":你真强");
                     this.messageOffset = GameConstants.screenWidth;
                     this.setEffect(other, 2);
                     break;
                  }
               }
            }
         } else if(this.random.nextInt() % 2 == 1) {
            this.messages.addElement(this.playerNames[packet[1]] + ":" + this.replies[Math.abs(this.random.nextInt()) % 3]);
            this.messageOffset = GameConstants.screenWidth;
            this.setEffect(packet[1], 1);
         }

         // The turn moves to the next seat, wrapping from 2 to 0.
         this.currentTurn = packet[1];
         ++this.currentTurn;
         if(this.currentTurn >= 3) {
            this.currentTurn = 0;
         }

         // Any play or pass restarts the idle timer, even after reset froze it.
         this.idleTicks = 0;
         break;
      // Result packet: bytes 1 to 3 are each seat's score change, stored in bidValues for
      // drawResult.
      case 50:
         if(packet.length < 4 || !isSeat(this.mySeat)) {
            break;
         }

         this.state = 4;

         for(int i = 0; i < 3; ++i) {
            this.bidValues[i] = packet[i + 1];
         }

         // Our own change is added to the saved score at once; winners get effect 0, the others
         // effect 3.
         MenuCanvas.playerScore += this.bidValues[this.mySeat];
         this.app.storage.save(false);

         for(int i = 0; i < 3; ++i) {
            if(this.bidValues[i] > 0) {
               this.setEffect(i, 0);
            } else {
               this.setEffect(i, 3);
            }
         }
         break;
      case 60:
         // A reset packet clears the table for a new deal.
         this.reset();
         break;
      case 70:
         // Chat packet: byte 1 is the seat, bytes 2 and 3 the two-byte length prefix that readUTF
         // expects, then the text; only byte 3 sizes the copy.
         if(packet.length < 4 || !isSeat(packet[1]) || !fits(packet, 2, packet[3] + 2)) {
            break;
         }

         // The copy holds the length prefix plus the text; e.g. byte 3 = 6 copies 8 bytes from
         // offset 2.
         byte[] utf = new byte[packet[3] + 2];

         for(int i = 0; i < utf.length; ++i) {
            utf[i] = packet[i + 2];
         }

         String text = this.playerNames[packet[1]] + ":";
         ByteArrayInputStream byteStream = new ByteArrayInputStream(utf);
         DataInputStream dataStream = new DataInputStream(byteStream);

         // If the text cannot be read, the exception is printed and the message shows only the
         // name prefix.
         try {
            text = text + dataStream.readUTF();
         } catch (IOException e) {
            e.printStackTrace();
         } finally {
            try {
               dataStream.close();
               byteStream.close();
            } catch (IOException e) {
               e.printStackTrace();
            }

         }

         // A message added to an empty queue starts 20 pixels in from the right edge; a queue
         // already scrolling keeps its position.
         if(this.messages.size() == 0) {
            this.messageOffset = GameConstants.screenWidth - 20;
         }

         this.messages.addElement(text);
      }

      this.repaint();
      this.serviceRepaints();
   }

   /**
    * The card is coded suit*100+rank. The scan passes every card whose rank is at least the new
    * one, so equal ranks stay in arrival order and a hand sorted high to low stays sorted. E.g.
    * ranks 15,12,12,5 with a new 12 insert at index 3, in both vectors.
    */
   private void insertCard(int card) {
      int pos;
      for(pos = 0; pos < this.rankValues.size() && card % 100 <= CardUtil.valueAt(this.rankValues, pos); ++pos) {
         ;
      }

      this.rankValues.insertElementAt(new Integer(card % 100), pos);
      this.suitValues.insertElementAt(new Integer(card / 100), pos);
   }

   /**
    * Seat numbers are 0, 1 or 2.
    */
   private static boolean isSeat(int seat) {
      return seat >= 0 && seat < 3;
   }

   /**
    * True when count bytes from offset lie inside the packet; a negative count is rejected.
    */
   private static boolean fits(byte[] packet, int offset, int count) {
      return count >= 0 && offset + count <= packet.length;
   }

   /**
    * Picks up the shared game object, loads the images, sizes cards from the sheet, marks every
    * bid unset, and starts the run thread after all of that.
    */
   public DizhuCanvas(DDZ app) {
      this.app = app;
      this.setFullScreenMode(true);
      if(app.mainMenu.connection != null) {
         this.connection = app.mainMenu.connection;
      }

      try {
         cardSheet = Image.createImage("/res/card.png");
         markerImage = Image.createImage("/res/mk.png");
         landlordImage = Image.createImage("/res/player/dizhu.png");
      } catch (IOException e) {
         e.printStackTrace();
      }

      // E.g. a 208-pixel-wide sheet gives 16-pixel cards.
      this.cardW = cardSheet.getWidth() / 13;
      this.cardH = cardSheet.getHeight() / 5;
      // Wider cards overlap less. A width of exactly 18 falls to the last branch and uses 6, as
      // does a narrow card on a screen 160 pixels or less wide.
      if(this.cardW > 18) {
         this.cardSpacing = 11;
      } else if(this.cardW < 18 && GameConstants.screenWidth > 160) {
         this.cardSpacing = 8;
      } else {
         this.cardSpacing = 6;
      }

      this.seatWidth = app.mainMenu.roleImages[0].getWidth();
      this.state = 0;
      this.running = true;

      // In the lobby -1 draws as OK, the same as any non-zero value.
      for(int i = 0; i < 3; ++i) {
         this.bidValues[i] = -1;
      }

      (new Thread(this)).start();
   }

   // upper bits select the animation, the low byte counts down its 20 frames
   private void setEffect(int seat, int effect) {
      // E.g. effect 2 gives 0x214, which paint draws from image 2 for 20 frames.
      this.effects[seat] = effect << 8 | 0x14;
   }

   /**
    * Clears the table for the next deal; mySeat, stake, cardCounts and cursorIndex are kept, and
    * idleTicks -1 stops idle taunts until the next play.
    */
   private void reset() {
      this.state = -1;

      for(int i = 0; i < 3; ++i) {
         this.bidValues[i] = -1;
         this.effects[i] = 0;
      }

      for(int i = 0; i < 3; ++i) {
         this.playedSuits[i].removeAllElements();
         this.playedRanks[i].removeAllElements();
      }

      this.selectedBid = 0;
      this.selectedIndices.removeAllElements();
      this.rankValues.removeAllElements();
      this.suitValues.removeAllElements();
      this.messages.removeAllElements();
      this.errorMessage = "";
      this.lastPlay = null;
      this.landlord = -1;
      this.currentTurn = -1;
      this.lastPlayed = -1;
      this.idleTicks = -1;
   }

   /**
    * Draws in layers: the error page, lobby or table, then the ticker or chat hint, then play
    * effects or the quit overlay, then the nav bar unless the quit prompt is open. The clip is
    * reset between steps because drawCard and the effects narrow it.
    */
   public final void paint(Graphics graphics) {
      graphics.setClip(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
      // An error text hides every phase and returns early.
      if(!this.errorMessage.equals("")) {
         graphics.setColor(0);
         graphics.fillRect(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
         graphics.setColor(16711680);
         graphics.drawString(this.errorMessage, 10, 20, 0);
         graphics.drawString("按任意键返回", GameConstants.screenWidth / 2, 40, 17);
         MenuCanvas.drawNavBar(graphics);
         return;
      } else if(this.state == 0) {
         graphics.setColor(8450176);
         graphics.fillRect(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
         graphics.setColor(65280);
         MenuCanvas.drawCheckerboard(graphics, 0, 0, 40);
         graphics.setClip(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
         graphics.setFont(GameConstants.font);
         int top = 10 + this.app.mainMenu.itemHeight;
         int left = GameConstants.screenWidth / 4 - this.app.mainMenu.roleImages[0].getWidth() / 2;

         for(int seat = 0; seat < 3; ++seat) {
            graphics.setColor(255, 189, 0);
            // Rows are spaced 1.5 role-image heights apart.
            graphics.fillRect(left, top + seat * this.app.mainMenu.roleImages[0].getHeight() / 2 * 3, GameConstants.screenWidth / 2 + this.app.mainMenu.roleImages[0].getWidth(), this.app.mainMenu.roleImages[0].getHeight());
            graphics.drawImage(this.app.mainMenu.roleImages[seat], left, top + seat * this.app.mainMenu.roleImages[0].getHeight() / 2 * 3, 20);
            MenuCanvas.drawRoundBox(graphics, left, top + seat * this.app.mainMenu.roleImages[0].getHeight() / 2 * 3, this.app.mainMenu.roleImages[0].getWidth(), this.app.mainMenu.roleImages[0].getHeight());
            MenuCanvas.drawRoundBox(graphics, left + this.app.mainMenu.roleImages[0].getWidth(), top + seat * this.app.mainMenu.roleImages[0].getHeight() / 2 * 3, GameConstants.screenWidth / 2, this.app.mainMenu.roleImages[0].getHeight());
            graphics.setClip(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
            if(this.bidValues[seat] == 0) {
               MenuCanvas.drawOutlinedText(graphics, left + this.app.mainMenu.roleImages[0].getWidth() + 8, top + (seat * 3 + 1) * this.app.mainMenu.roleImages[0].getHeight() / 2 - GameConstants.fontHeight / 2, "等待中...");
            } else {
               MenuCanvas.drawOutlinedText(graphics, left + this.app.mainMenu.roleImages[0].getWidth() + 8, top + (seat * 3 + 1) * this.app.mainMenu.roleImages[0].getHeight() / 2 - GameConstants.fontHeight / 2, "OK");
            }
         }

         MenuCanvas.drawOutlinedText(graphics, GameConstants.screenWidth - (GameConstants.charWidth << 1) - 5, GameConstants.screenHeight - 2 - GameConstants.fontHeight, "返回");
      } else if(this.state > 0) {
         graphics.setColor(8450176);
         graphics.fillRect(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
         graphics.setColor(65280);
         MenuCanvas.drawCheckerboard(graphics, 0, 0, 40);
         // The 28-pixel banner appears only on screens taller than 150, matching the y offset in
         // seatPosition.
         if(GameConstants.screenHeight > 150) {
            MenuCanvas.fillRoundBox(graphics, 0, 0, GameConstants.screenWidth, 28);
            MenuCanvas.drawRoundBox(graphics, 0, 0, GameConstants.screenWidth, 28);
         }

         graphics.setClip(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
         graphics.setFont(GameConstants.font);
         // Shows the shuffling text until the first card arrives.
         if(this.state == 1 && this.suitValues.size() == 0) {
            MenuCanvas.drawOutlinedText(graphics, GameConstants.screenWidth / 2 - (GameConstants.charWidth << 1), GameConstants.screenHeight / 2, "洗牌中..");
         } else {
            for(int seat = 0; seat < 3; ++seat) {
               int[] pos = this.seatPosition(seat);
               MenuCanvas.fillRoundBox(graphics, pos[0], pos[1], this.seatWidth, this.app.mainMenu.roleImages[0].getHeight() + 20);
               graphics.drawImage(this.app.mainMenu.roleImages[seat], pos[0], pos[1], 0);
               MenuCanvas.drawRoundBox(graphics, pos[0], pos[1], this.seatWidth, this.app.mainMenu.roleImages[0].getHeight());
               MenuCanvas.drawRoundBox(graphics, pos[0], pos[1] + this.app.mainMenu.roleImages[0].getHeight(), this.seatWidth, 20);
            }

            // Centres the fanned hand; e.g. 17 cards with spacing 8 and 16-pixel cards on a
            // 240-pixel screen start at (240-128-16)/2 = 48.
            int startX = (GameConstants.screenWidth - (this.rankValues.size() - 1) * this.cardSpacing - this.cardW) / 2;
            int baseY = GameConstants.screenHeight - GameConstants.fontHeight - 2 - this.cardH;

            for(int card = 0; card < this.rankValues.size(); ++card) {
               int x = startX + card * this.cardSpacing;
               int y = baseY;

               // selected cards are raised
               for(int sel = 0; sel < this.selectedIndices.size(); ++sel) {
                  if(card == CardUtil.valueAt(this.selectedIndices, sel)) {
                     y -= 6;
                  }
               }

               this.drawCard(graphics, x, y, CardUtil.valueAt(this.rankValues, card), CardUtil.valueAt(this.suitValues, card), cardSheet);
            }

            // The marker is centred over the visible strip of the cursor card and rises 6 pixels
            // with it when that card is raised.
            if(this.cursorIndex > 0 && this.cursorIndex <= this.rankValues.size()) {
               int markerX = startX + (this.cursorIndex - 1) * this.cardSpacing + (this.cardSpacing - markerImage.getWidth()) / 2;
               int markerY = baseY - markerImage.getHeight();

               for(int sel = 0; sel < this.selectedIndices.size(); ++sel) {
                  if(this.cursorIndex - 1 == CardUtil.valueAt(this.selectedIndices, sel)) {
                     markerY -= 6;
                     break;
                  }
               }

               graphics.setClip(markerX, markerY, markerImage.getWidth(), markerImage.getHeight());
               graphics.drawImage(markerImage, markerX, markerY, 20);
            }

            graphics.setClip(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
            // While bidding, each seat strip shows its bid; seats still at -1 show nothing here.
            if(this.state == 2) {
               graphics.setColor(16777215);

               for(int seat = 0; seat < 3; ++seat) {
                  int[] pos = this.seatPosition(seat);
                  if(this.bidValues[seat] > 0) {
                     graphics.drawString("叫:" + this.bidValues[seat] + "分", pos[0] + 2, pos[1] + this.app.mainMenu.roleImages[0].getHeight() + 2, 0);
                  } else if(this.bidValues[seat] == 0) {
                     graphics.drawString("不叫", pos[0] + 2, pos[1] + this.app.mainMenu.roleImages[0].getHeight() + 2, 0);
                  }
               }
            } else {
               // Otherwise it shows cards left: ours from the hand size, the opponents' from
               // cardCounts.
               graphics.setColor(16777215);

               for(int seat = 0; seat < 3; ++seat) {
                  int[] pos = this.seatPosition(seat);
                  if(seat == this.mySeat) {
                     graphics.drawString("*" + this.suitValues.size(), pos[0] + 4, pos[1] + this.app.mainMenu.roleImages[0].getHeight() + 2, 0);
                  } else {
                     graphics.drawString("*" + this.cardCounts[seat], pos[0] + 4, pos[1] + this.app.mainMenu.roleImages[0].getHeight() + 2, 0);
                  }
               }
            }
         }

         graphics.setColor(0);
         // Bid buttons appear only on our turn, each 2.5 character widths apart, and the triangle
         // points at selectedBid.
         if(this.state == 2) {
            if(this.currentTurn == this.mySeat) {
               for(int label = 0; label < 4; ++label) {
                  MenuCanvas.fillRoundBox(graphics, GameConstants.screenWidth / 2 - GameConstants.charWidth * 5 + label * GameConstants.charWidth * 5 / 2, GameConstants.screenHeight / 2 - 8, GameConstants.charWidth << 1, GameConstants.fontHeight + 6);
                  MenuCanvas.drawRoundBox(graphics, GameConstants.screenWidth / 2 - GameConstants.charWidth * 5 + label * GameConstants.charWidth * 5 / 2, GameConstants.screenHeight / 2 - 8, GameConstants.charWidth << 1, GameConstants.fontHeight + 6);
                  int textOffset = 0;
                  if(label > 0) {
                     textOffset = 3;
                  }

                  MenuCanvas.drawOutlinedText(graphics, textOffset + GameConstants.screenWidth / 2 - GameConstants.charWidth * 5 + label * GameConstants.charWidth * 5 / 2, GameConstants.screenHeight / 2 - 5, this.bidLabels[label]);
               }

               int arrowX = GameConstants.screenWidth / 2 - (GameConstants.charWidth << 2) + this.selectedBid * GameConstants.charWidth * 5 / 2;
               int arrowY = GameConstants.screenHeight / 2 - 10;
               graphics.setColor(251, 8, 8);
               graphics.fillTriangle(arrowX, arrowY, arrowX - 8, arrowY - 12, arrowX + 8, arrowY - 12);
               graphics.setColor(255, 189, 0);
               graphics.fillTriangle(arrowX, arrowY - 3, arrowX - 4, arrowY - 10, arrowX + 4, arrowY - 10);
            }

            // The seat whose turn it is shows the bidding text while its bid is unset.
            if(this.bidValues[this.currentTurn] == -1) {
               int[] pos = this.seatPosition(this.currentTurn);
               graphics.setColor(16777215);
               graphics.drawString("叫牌..", pos[0] + 2, pos[1] + this.app.mainMenu.roleImages[0].getHeight() + 2, 0);
            }
         } else if(this.state == 3 || this.state == 4 || this.state == 5) {
            graphics.setColor(0);
            // landlord holds the seat that took the three extra cards, so the landlord badge is
            // drawn there.
            int[] landlordPos = this.seatPosition(this.landlord);
            graphics.drawImage(landlordImage, landlordPos[0] + 2, landlordPos[1] + 2, 0);
            MenuCanvas.drawRoundBox(graphics, landlordPos[0] + 2, landlordPos[1] + 2, landlordImage.getWidth(), landlordImage.getHeight());

            // The seat to move shows the thinking text; the right-hand seat draws it
            // right-anchored (anchor 24) to the left of its box, and the others draw it to the
            // right. Other seats show their last play.
            for(int seat = 0; seat < 3; ++seat) {
               int[] pos = this.seatPosition(seat);
               graphics.setClip(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
               if(seat == this.currentTurn) {
                  graphics.setColor(0);
                  if(this.currentTurn != this.mySeat && this.currentTurn != (this.mySeat + 2) % 3) {
                     graphics.drawString("思考中", pos[0], pos[1] + 2, 24);
                  } else {
                     graphics.drawString("思考中", pos[0] + this.seatWidth, pos[1] + 2, 0);
                  }
               } else if(seat == this.mySeat) {
                  this.drawPlayed(graphics, seat, pos[0] + this.seatWidth + 2, pos[1]);
               } else if(seat == (this.mySeat + 1) % 3) {
                  if(this.playedSuits[seat].size() == 0) {
                     this.drawPlayed(graphics, seat, pos[0] + this.seatWidth - (GameConstants.charWidth << 1), pos[1] + this.app.mainMenu.roleImages[0].getHeight() + 21);
                  } else {
                     this.drawPlayed(graphics, seat, pos[0] + this.seatWidth - (this.playedSuits[seat].size() - 1) * this.cardSpacing - this.cardW, pos[1] + this.app.mainMenu.roleImages[0].getHeight() + 21);
                  }
               } else {
                  this.drawPlayed(graphics, seat, pos[0], pos[1] + this.app.mainMenu.roleImages[0].getHeight() + 21);
               }
            }

            graphics.setClip(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
            // The result screen is drawn over the table.
            if(this.state == 4) {
               this.drawResult(graphics);
            }
         }
      }

      graphics.setColor(0);
      graphics.setClip(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
      // the ticker thread cannot take the head message between the check and the read
      synchronized(this.messages) {
         // The ticker shows only during play; with an empty queue, play and quit phases show the
         // chat hint.
         if(this.messages.size() > 0 && this.state == 3) {
            MenuCanvas.drawOutlinedText(graphics, this.messageOffset, 5, this.messages.elementAt(0).toString());
         } else if(this.state == 3 || this.state == 5) {
            MenuCanvas.drawOutlinedText(graphics, GameConstants.screenWidth / 2 - GameConstants.charWidth * 3, 5, "按0键:发言");
         }
      }

      // Soft-key labels for play: menu on the left, pass on the right.
      if(this.state == 3) {
         MenuCanvas.drawOutlinedText(graphics, 2, GameConstants.screenHeight - GameConstants.fontHeight, "主菜单");
         MenuCanvas.drawOutlinedText(graphics, GameConstants.screenWidth - (GameConstants.charWidth << 1) - 2, GameConstants.screenHeight - GameConstants.fontHeight, "不出");

         // Each paint steps a running effect by one frame, so animation speed follows the repaint
         // rate. The 20-pixel clip shows one 20-pixel frame; e.g. an 80-pixel image has 4 frames,
         // and a count of 19 shows frame 3.
         for(int seat = 0; seat < 3; ++seat) {
            if((this.effects[seat] & 255) > 0) {
               int[] pos = this.seatPosition(seat);
               graphics.setClip(pos[0] + 10, pos[1] + 10, 20, 20);
               int frames = this.app.mainMenu.actImages[this.effects[seat] >> 8].getWidth() / 20;
               graphics.drawImage(this.app.mainMenu.actImages[this.effects[seat] >> 8], pos[0] + 10 - (this.effects[seat] & 255) % frames * 20, pos[1] + 10, 0);
               --this.effects[seat];
            }
         }
      } else if(this.state == 5) {
         graphics.setColor(251, 8, 8);
         MenuCanvas.fillRoundBox(graphics, 0, GameConstants.screenHeight - (GameConstants.fontHeight << 2), GameConstants.screenWidth, GameConstants.fontHeight << 2);
         MenuCanvas.drawOutlinedText(graphics, GameConstants.screenWidth / 2 - (GameConstants.charWidth << 2), GameConstants.screenHeight - (GameConstants.fontHeight << 2) + 4, "强退游戏将被扣分");
         MenuCanvas.drawOutlinedText(graphics, GameConstants.screenWidth / 2 - GameConstants.charWidth * 3, GameConstants.screenHeight - GameConstants.fontHeight * 3 + 4, "确定要退出吗?");
         MenuCanvas.drawOutlinedText(graphics, 4, GameConstants.screenHeight - GameConstants.fontHeight - 2, "确定");
         MenuCanvas.drawOutlinedText(graphics, GameConstants.screenWidth - (GameConstants.charWidth << 1) - 4, GameConstants.screenHeight - GameConstants.fontHeight - 2, "取消");
         graphics.setColor(255, 189, 0);
         MenuCanvas.drawRoundBox(graphics, 0, GameConstants.screenHeight - (GameConstants.fontHeight << 2), GameConstants.screenWidth, GameConstants.fontHeight << 2);
      }

      if(this.state != 5) {
         MenuCanvas.drawNavBar(graphics);
      }

   }

   /**
    * Rows like the lobby with each seat's score change; our row shows win or loss with the updated
    * saved score. Effects are stepped here the same way as in play.
    */
   private void drawResult(Graphics graphics) {
      graphics.setColor(8454016);
      graphics.fillRect(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
      graphics.setColor(65280);
      MenuCanvas.drawCheckerboard(graphics, 0, 0, 40);
      graphics.setClip(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
      graphics.setFont(GameConstants.font);
      // Rows start three eighths of the menu image height plus 10 from the top.
      int top = 10 + (this.app.mainMenu.menuImage.getHeight() >> 2) + (this.app.mainMenu.menuImage.getHeight() >> 3);
      int left = GameConstants.screenWidth / 4 - this.app.mainMenu.roleImages[0].getWidth() / 2;

      for(int seat = 0; seat < 3; ++seat) {
         graphics.setColor(16744448);
         graphics.fillRect(left, top + seat * this.app.mainMenu.roleImages[0].getHeight() / 2 * 3, GameConstants.screenWidth / 2 + this.app.mainMenu.roleImages[0].getWidth(), this.app.mainMenu.roleImages[0].getHeight());
         graphics.drawImage(this.app.mainMenu.roleImages[seat], left, top + seat * this.app.mainMenu.roleImages[0].getHeight() / 2 * 3, 20);
         MenuCanvas.drawRoundBox(graphics, left, top + seat * this.app.mainMenu.roleImages[0].getHeight() / 2 * 3, this.app.mainMenu.roleImages[0].getWidth(), this.app.mainMenu.roleImages[0].getHeight());
         MenuCanvas.drawRoundBox(graphics, left + this.app.mainMenu.roleImages[0].getWidth(), top + seat * this.app.mainMenu.roleImages[0].getHeight() / 2 * 3, GameConstants.screenWidth / 2, this.app.mainMenu.roleImages[0].getHeight());
         graphics.setClip(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
         // Opponents get a plus sign for gains; zero and losses print as they are.
         if(seat != this.mySeat) {
            if(this.bidValues[seat] > 0) {
               MenuCanvas.drawOutlinedText(graphics, left + this.app.mainMenu.roleImages[0].getWidth() + 8, top + (seat * 3 + 1) * this.app.mainMenu.roleImages[0].getHeight() / 2 - GameConstants.fontHeight / 2, "+" + this.bidValues[seat]);
            } else {
               MenuCanvas.drawOutlinedText(graphics, left + this.app.mainMenu.roleImages[0].getWidth() + 8, top + (seat * 3 + 1) * this.app.mainMenu.roleImages[0].getHeight() / 2 - GameConstants.fontHeight / 2, "" + this.bidValues[seat]);
            }
         }
      }

      if(this.bidValues[this.mySeat] > 0) {
         MenuCanvas.drawOutlinedText(graphics, left + this.app.mainMenu.roleImages[0].getWidth() + 2, top + (this.mySeat * 3 + 1) * this.app.mainMenu.roleImages[0].getHeight() / 2 - GameConstants.fontHeight / 2, "赢:+" + this.bidValues[this.mySeat] + "=" + MenuCanvas.playerScore);
      } else {
         MenuCanvas.drawOutlinedText(graphics, left + this.app.mainMenu.roleImages[0].getWidth() + 2, top + (this.mySeat * 3 + 1) * this.app.mainMenu.roleImages[0].getHeight() / 2 - GameConstants.fontHeight / 2, "输:" + this.bidValues[this.mySeat] + "=" + MenuCanvas.playerScore);
      }

      for(int seat = 0; seat < 3; ++seat) {
         if((this.effects[seat] & 255) > 0) {
            int[] pos = new int[]{left, top + seat * this.app.mainMenu.roleImages[0].getHeight() / 2 * 3};
            graphics.setClip(pos[0] + 16, pos[1] + 6, 20, 20);
            int frames = this.app.mainMenu.actImages[this.effects[seat] >> 8].getWidth() / 20;
            graphics.drawImage(this.app.mainMenu.actImages[this.effects[seat] >> 8], pos[0] + 16 - (this.effects[seat] & 255) % frames * 20, pos[1] + 6, 0);
            --this.effects[seat];
         }
      }

      MenuCanvas.drawOutlinedText(graphics, 5, GameConstants.screenHeight - 2 - GameConstants.fontHeight, "继续");
      MenuCanvas.drawOutlinedText(graphics, GameConstants.screenWidth - (GameConstants.charWidth << 1) - 5, GameConstants.screenHeight - 2 - GameConstants.fontHeight, "退出");
   }

   /**
    * Our seat sits bottom-left just above the hand, the next seat top-right and the remaining seat
    * top-left; the top row is at y 30, below the banner, on tall screens and at 0 otherwise.
    */
   private int[] seatPosition(int seat) {
      int[] pos = new int[2];
      if(seat == this.mySeat) {
         pos[0] = 2;
         pos[1] = GameConstants.screenHeight - GameConstants.fontHeight - 2 - this.cardH - 2 - this.app.mainMenu.roleImages[0].getHeight() - 20;
      } else if(seat == (this.mySeat + 1) % 3) {
         pos[0] = GameConstants.screenWidth - 2 - this.seatWidth;
         if(GameConstants.screenHeight > 150) {
            pos[1] = 30;
         } else {
            pos[1] = 0;
         }
      } else {
         pos[0] = 2;
         if(GameConstants.screenHeight > 150) {
            pos[1] = 30;
         } else {
            pos[1] = 0;
         }
      }

      return pos;
   }

   /**
    * Clips to one card cell and shifts the whole sheet so column rank-3 and row suit land in it;
    * ranks 3 to 15 map to columns 0 to 12.
    */
   private void drawCard(Graphics graphics, int x, int y, int rank, int suit, Image sheet) {
      graphics.setClip(x, y, this.cardW, this.cardH);
      // Jokers 16 and 17 become columns 0 and 1 of row 4.
      if(rank == 16 || rank == 17) {
         rank -= 13;
      }

      graphics.drawImage(sheet, x - (rank - 3) * this.cardW, y - suit * this.cardH, 20);
   }

   /**
    * Draws a seat's last play left to right; an empty play with the acted flag 1 shows the pass
    * text.
    */
   private void drawPlayed(Graphics graphics, int seat, int x, int y) {
      for(int i = 0; i < this.playedRanks[seat].size(); ++i) {
         this.drawCard(graphics, x + i * this.cardSpacing, y, CardUtil.valueAt(this.playedRanks[seat], i), CardUtil.valueAt(this.playedSuits[seat], i), cardSheet);
      }

      if(this.playedRanks[seat].size() == 0 && this.bidValues[seat] == 1) {
         graphics.setClip(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
         graphics.setColor(0);
         graphics.drawString("不出", x, y, 0);
      }

   }

   /**
    * Routes keys by phase. Left and right change the bid or move the cursor, up raises and down
    * lowers the cursor card, and fire bids, restarts or plays. The soft keys handle quit, restart
    * and pass, and 0 opens chat.
    */
   public final void keyPressed(int keyCode) {
      // inputReady gates re-entry: it is cleared on entry and set again on every exit path so a
      // key handled mid-action is dropped.
      if(this.inputReady) {
         this.inputReady = false;
         // On the error page any key ends the game.
         if(!this.errorMessage.equals("")) {
            this.running = false;
            this.inputReady = true;
         } else {
            if(this.state == 0) {
               // In the lobby only the right soft key acts, leaving the game.
               if(keyCode == GameConstants.keySoftRight) {
                  this.running = false;
               }

               this.inputReady = true;
            } else if(keyCode != GameConstants.keyLeft && keyCode != GameConstants.keyLeftAlt) {
               if(keyCode != GameConstants.keyRight && keyCode != GameConstants.keyRightAlt) {
                  byte[] packet;
                  if(keyCode != GameConstants.keyUp && keyCode != GameConstants.keyUpAlt) {
                     if(keyCode != GameConstants.keyDown && keyCode != GameConstants.keyDownAlt) {
                        if(keyCode != GameConstants.keyFire && keyCode != GameConstants.keyFireAlt) {
                           if(keyCode == GameConstants.keySoftLeft) {
                              // The left soft key asks for another round on the result screen and
                              // opens the quit prompt during play.
                              if(this.state == 4 && this.connection != null) {
                                 this.connection.restartGame();
                              }

                              if(this.state == 3) {
                                 this.state = 5;
                                 this.inputReady = true;
                              } else if(this.state == 5) {
                                 // A confirmed quit deducts the round's stake, saves, and ends the
                                 // loop.
                                 MenuCanvas.playerScore -= this.stake;
                                 this.app.storage.save(false);
                                 this.running = false;
                                 this.inputReady = true;
                              }
                           } else if(keyCode == GameConstants.keySoftRight) {
                              // The right soft key leaves from the result screen and cancels back
                              // to play from the quit prompt.
                              if(this.state == 4) {
                                 this.running = false;
                                 this.inputReady = true;
                                 return;
                              }

                              if(this.state == 5) {
                                 this.state = 3;
                                 this.inputReady = true;
                                 return;
                              }

                              // Passing is possible only on our turn.
                              if(this.currentTurn != this.mySeat) {
                                 this.repaint();
                                 this.inputReady = true;
                                 return;
                              }

                              // pass, unless everyone else passed on our own play
                              if(this.lastPlayed != this.mySeat) {
                                 // A pass clears our shown cards and selection, marks us as acted,
                                 // moves the turn on and sends a pass packet.
                                 this.bidValues[this.mySeat] = 1;
                                 this.playedSuits[this.mySeat].removeAllElements();
                                 this.playedRanks[this.mySeat].removeAllElements();
                                 this.selectedIndices.removeAllElements();
                                 this.cursorIndex = this.rankValues.size();
                                 this.currentTurn = (this.mySeat + 1) % 3;
                                 packet = PacketBuilder.passPacket(this.mySeat);
                                 if(this.relay == null) {
                                    this.connection.onMessage(packet);
                                 } else {
                                    this.relay.send(packet);
                                 }
                              }
                           } else if(keyCode == GameConstants.digit0 && this.mySeat >= 0) {
                              if(this.chatBox == null) {
                                 this.chatBox = new ChatBox(this);
                              }

                              this.chatBox.setString("");
                              this.inputReady = true;
                              this.app.display.setCurrent(this.chatBox);
                           }
                        } else if(this.state == 2) {
                           // The turn moves locally to the next seat only if it has not bid yet.
                           if(this.bidValues[(this.mySeat + 1) % 3] == -1) {
                              this.currentTurn = (this.mySeat + 1) % 3;
                           }

                           // Sends the highlighted bid, where 0 means no bid, and records it as
                           // ours.
                           packet = PacketBuilder.bidPacket(this.mySeat, this.selectedBid);
                           this.bidValues[this.mySeat] = (byte)this.selectedBid;
                           if(this.relay == null) {
                              this.connection.onMessage(packet);
                           } else {
                              this.relay.send(packet);
                           }

                           this.repaint();
                           this.inputReady = true;
                        } else if(this.state == 4) {
                           if(this.connection != null) {
                              this.connection.restartGame();
                           }

                           this.inputReady = true;
                        } else {
                           // Playing is possible only on our turn.
                           if(this.currentTurn != this.mySeat) {
                              this.inputReady = true;
                              return;
                           }

                           if(this.cursorIndex <= this.rankValues.size() || this.rankValues.size() <= 0) {
                              // A negative GameCanvas.sentCount is set to 0 and saved when we try
                              // to play.
                              if(GameCanvas.sentCount < 0) {
                                 GameCanvas.sentCount = 0;
                                 this.app.storage.save(false);
                              }

                              // Selected ranks are collected in reverse index order, matching the
                              // reversed order in which a received play is evaluated.
                              Vector chosen = new Vector();

                              for(int i = this.selectedIndices.size() - 1; i >= 0; --i) {
                                 int index = CardUtil.valueAt(this.selectedIndices, i);
                                 chosen.addElement(this.rankValues.elementAt(index));
                              }

                              // An empty selection, or a hand that evaluates to null, plays
                              // nothing, but the selection is still cleared below.
                              if(chosen.size() > 0) {
                                 HandEval play;
                                 if((play = CardUtil.evaluate(chosen)) != null) {
                                    if(this.lastPlay == null) {
                                       this.lastPlay = new HandEval(0, 0, 0);
                                    }

                                    // If the other two passed since our last play, the hand to
                                    // beat becomes the zero HandEval so any valid hand may lead.
                                    if(this.lastPlayed == this.mySeat) {
                                       this.lastPlay = new HandEval(0, 0, 0);
                                    }

                                    // A hand that does not beat lastPlay is rejected and only
                                    // logged.
                                    if(!CardUtil.beats(this.lastPlay, play) && this.lastPlay != null) {
                                       System.out.println("小于当前牌");
                                       System.out.println(this.lastPlay.type + "/" + this.lastPlay.baseRank + ":" + play.type + "/" + play.baseRank);
                                    } else {
                                       this.playedRanks[this.mySeat].removeAllElements();
                                       this.playedSuits[this.mySeat].removeAllElements();

                                       // indices are ascending, so each removal shifts the later ones down by one
                                       for(int i = 0; i < this.selectedIndices.size(); ++i) {
                                          int index = CardUtil.valueAt(this.selectedIndices, i) - i;
                                          this.playedRanks[this.mySeat].addElement(this.rankValues.elementAt(index));
                                          this.playedSuits[this.mySeat].addElement(this.suitValues.elementAt(index));
                                          this.rankValues.removeElementAt(index);
                                          this.suitValues.removeElementAt(index);
                                       }

                                       // Type 5 or above sets the strong flag sent in the packet
                                       // and starts effects: 0 on us, then 1 on the landlord and 2
                                       // on the third seat when we are not landlord, or 1 on both
                                       // others when we are.
                                       int strong = 0;
                                       if(play.type >= 5) {
                                          strong = 1;
                                          this.setEffect(this.mySeat, 0);
                                          if(this.mySeat != this.landlord) {
                                             this.setEffect(this.landlord, 1);

                                             for(int other = 0; other < 3; ++other) {
                                                if(other != this.mySeat && other != this.landlord) {
                                                   this.setEffect(other, 2);
                                                   break;
                                                }
                                             }
                                          } else {
                                             this.setEffect((this.mySeat + 1) % 3, 1);
                                             this.setEffect((this.mySeat + 2) % 3, 1);
                                          }
                                       }

                                       // The packet carries the played vectors just filled, so it
                                       // must be built after the removal loop.
                                       byte[] playPacket = PacketBuilder.playPacket(this.mySeat, this.playedSuits[this.mySeat], this.playedRanks[this.mySeat], strong);
                                       this.lastPlayed = this.mySeat;
                                       this.currentTurn = (this.mySeat + 1) % 3;
                                       this.bidValues[this.mySeat] = 1;
                                       if(this.relay == null) {
                                          this.connection.onMessage(playPacket);
                                       } else {
                                          this.relay.send(playPacket);
                                       }

                                       this.lastPlay = play;
                                    }
                                 }
                              }

                              // Runs after every fire during play, accepted or not, clearing the
                              // selection and putting the cursor on the last card.
                              this.selectedIndices.removeAllElements();
                              this.cursorIndex = this.rankValues.size();
                           }
                        }
                     } else {
                        // Down removes the cursor card's index from the selection if it is there.
                        for(int i = 0; i < this.selectedIndices.size(); ++i) {
                           if(this.cursorIndex - 1 == CardUtil.valueAt(this.selectedIndices, i)) {
                              this.selectedIndices.removeElementAt(i);
                              break;
                           }
                        }

                        this.inputReady = true;
                     }
                  } else {
                     // Up adds the cursor card's index unless it is already selected, before the
                     // first larger index to keep the list ascending; e.g. cursor 4 into [1,5]
                     // gives [1,3,5].
                     boolean selected = false;

                     for(int i = 0; i < this.selectedIndices.size(); ++i) {
                        if(CardUtil.valueAt(this.selectedIndices, i) == this.cursorIndex - 1) {
                           selected = true;
                           break;
                        }
                     }

                     if(!selected) {
                        int pos;
                        for(pos = 0; pos < this.selectedIndices.size() && this.cursorIndex - 1 >= CardUtil.valueAt(this.selectedIndices, pos); ++pos) {
                           ;
                        }

                        this.selectedIndices.insertElementAt(new Integer(this.cursorIndex - 1), pos);
                     }
                  }
               } else if(this.state == 2) {
                  // Right raises the bid up to 3; during play it moves the cursor right, wrapping
                  // from the last card to the first.
                  if(this.selectedBid < 3) {
                     ++this.selectedBid;
                  }
               } else if(this.rankValues.size() > 0) {
                  if(this.cursorIndex < this.rankValues.size()) {
                     ++this.cursorIndex;
                  } else {
                     this.cursorIndex = 1;
                  }
               }
            } else if(this.state == 2) {
               // Left lowers the bid down to 0; during play it moves the cursor left, wrapping
               // from the first card to the last.
               if(this.selectedBid > 0) {
                  --this.selectedBid;
               }
            } else if(this.rankValues.size() > 0) {
               if(this.cursorIndex > 1) {
                  --this.cursorIndex;
               } else {
                  this.cursorIndex = this.rankValues.size();
               }
            }

            this.inputReady = true;
         }
      }
   }

   /**
    * Uses only taps in the bottom strip, one font height plus 2 tall, turning them into key codes
    * handled by keyPressed.
    */
   public final void pointerPressed(int x, int y) {
      if(y > GameConstants.screenHeight - GameConstants.fontHeight - 2) {
         // Two character widths at each edge act as the soft keys.
         if(x < GameConstants.charWidth << 1) {
            this.keyPressed(GameConstants.keySoftLeft);
            return;
         }

         if(x > GameConstants.screenWidth - (GameConstants.charWidth << 1)) {
            this.keyPressed(GameConstants.keySoftRight);
            return;
         }

         // five touch slots across the bottom centre map to the card keys
         if(x > GameConstants.screenWidth / 2 - (GameConstants.fontHeight + 2) * 5 / 2 && x < GameConstants.screenWidth / 2 + (GameConstants.fontHeight + 2) * 5 / 2) {
            // Each slot is fontHeight+2 pixels wide; e.g. with fontHeight 14 slot width is 16
            // and an offset of 40 selects slot 2.
            int offset = x - (GameConstants.screenWidth / 2 - (GameConstants.fontHeight + 2) * 5 / 2);
            int slot;
            if((slot = offset / (GameConstants.fontHeight + 2)) < 0) {
               slot = 0;
            }

            if(slot > 4) {
               slot = 4;
            }

            // Slots 0 to 4 map to up, down, fire, left and right; e.g. on a 240-pixel screen with
            // fontHeight 14 the strip runs from x 80 to 160, and x 95 gives offset 15, slot 0,
            // raising the cursor card.
            if(slot == 0) {
               this.keyPressed(GameConstants.keyUp);
            } else if(slot == 1) {
               this.keyPressed(GameConstants.keyDown);
            } else if(slot == 2) {
               this.keyPressed(GameConstants.keyFire);
            } else if(slot == 3) {
               this.keyPressed(GameConstants.keyLeft);
            } else if(slot == 4) {
               this.keyPressed(GameConstants.keyRight);
            }
         }
      }
   }
}
